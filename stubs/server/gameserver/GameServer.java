package gameserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbevan.codewords.dbClasses.CodewordsSaveNameInfo;
import com.garbevan.codewords.dbClasses.RatingInfo;
import com.garbevan.codewords.dbClasses.RatingResult;
import com.garbevan.codewords.dbClasses.RegisterInfoScanword;
import com.garbevan.codewords.dbClasses.RegisterResultScanword;
import com.garbevan.codewords.dbClasses.ScanwordSocialInfo;
import com.garbevan.codewords.dbClasses.SimpleInfo;
import com.garbevan.codewords.dbClasses.SimpleResult;
import com.garbevan.codewords.dbClasses.TournamentInfoCodeword;
import com.garbevan.codewords.dbClasses.TournamentResult;
import com.garbevan.codewords.dbClasses.UserRatings;
import com.garbevan.codewords.dbClasses.WriteToUsInfo;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for the game's own server, which is not part of this project: it answers the eight
 * AppsService paths on a loopback port, from what it is sent and what it has stored, and serves a
 * placeholder picture, brown like no bundled avatar, under /photo/ for the sign-in stand-ins'
 * avatars. Registration hands out a new id and password, and every other call needs them.
 * Tournaments run one per language, active for a span and then finished for a span, their ids
 * cycling over those the game database ships.
 * The tournament clock starts with the server and moves only with {@link #advance}.
 */
public class GameServer {

    private static final String DATABASE = "src/main/assets/com.facebook.katana.jar";
    private static final String PHOTO = "stubs/server/gameserver/photo.png";

    static class Player {
        int id;
        String password;
        String name = "";
        String photo = "";
        int vkId;
        String language;
        int diamonds;
        boolean inRatings;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<Integer, Player> players = new HashMap<>();
    private final Map<String, List<Integer>> tournamentIds = new HashMap<>();
    // Время решения по турнирам: язык и номер турнира -> игрок -> мс (-1 - пропуск)
    private final Map<String, Map<Integer, Long>> results = new HashMap<>();
    private final Set<String> rewarded = new HashSet<>();
    private final List<WriteToUsInfo> letters = new ArrayList<>();
    private long clockMillis = 0;
    public Duration activeSpan = Duration.ofDays(2);
    public Duration finishedSpan = Duration.ofDays(1);

    public GameServer() throws IOException {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DATABASE, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT language, number FROM tournament_levels ORDER BY number", null)) {
            while (cursor.moveToNext())
                tournamentIds.computeIfAbsent(cursor.getString(0), k -> new ArrayList<>()).add(cursor.getInt(1));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/codewordregister/", RegisterInfoScanword.class, this::register);
        route("/codewordsratings/", RatingInfo.class, this::ratings);
        route("/saveinfocodewords/", RatingInfo.class, this::saveInfo);
        route("/codewordusername/", CodewordsSaveNameInfo.class, this::saveName);
        route("/codewordssocial/", ScanwordSocialInfo.class, this::social);
        route("/codewordsociallogout/", SimpleInfo.class, this::socialLogout);
        route("/codewordtournament/", TournamentInfoCodeword.class, this::tournament);
        route("/writetous/", WriteToUsInfo.class, this::writeToUs);
        server.createContext("/photo/", exchange -> send(exchange, "image/png", Files.readAllBytes(Paths.get(PHOTO))));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Moves the tournament clock on. */
    public synchronized void advance(Duration duration) {
        clockMillis += duration.toMillis();
    }

    public synchronized List<WriteToUsInfo> letters() {
        return new ArrayList<>(letters);
    }

    private <T> void route(String path, Class<T> type, Function<T, Object> handler) {
        server.createContext(path, exchange -> {
            T request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), type);
            Object answer;
            synchronized (this) {
                answer = handler.apply(request);
            }
            send(exchange, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        });
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Player player(int id, String password) {
        Player player = players.get(id);
        return player != null && player.password.equals(password) ? player : null;
    }

    private static SimpleResult simple(boolean status, String message) {
        SimpleResult result = new SimpleResult();
        result.status = status;
        result.message = message;
        return result;
    }

    private static final SimpleResult REFUSED = simple(false, "Wrong user or password");

    private Object register(RegisterInfoScanword info) {
        Player player = new Player();
        player.id = players.size() + 1;
        player.password = UUID.randomUUID().toString();
        player.language = info.language == 0 ? "russian" : "english";
        players.put(player.id, player);
        RegisterResultScanword result = new RegisterResultScanword();
        result.status = true;
        result.user_id = player.id;
        result.password = player.password;
        return result;
    }

    private Player store(RatingInfo info) {
        Player player = player(info.user_id, info.password);
        if (player != null) {
            player.name = info.name;
            player.photo = info.photo;
            player.language = info.language;
            player.diamonds = info.diamond_count;
            player.inRatings = true;
        }
        return player;
    }

    private static UserRatings row(Player player, int place, int value) {
        UserRatings row = new UserRatings();
        row.id = player.id;
        row.name = player.name;
        row.photo = player.photo;
        row.row = place;
        row.level = value;
        return row;
    }

    /** The players of the language, most diamonds first; a row's level is its diamonds. */
    private Object ratings(RatingInfo info) {
        RatingResult result = new RatingResult();
        Player me = store(info);
        result.status = me != null;
        if (me == null) {
            result.message = REFUSED.message;
            return result;
        }
        List<Player> list = new ArrayList<>();
        for (Player player : players.values())
            if (player.inRatings && player.language.equals(me.language))
                list.add(player);
        list.sort(Comparator.comparingInt((Player p) -> -p.diamonds).thenComparingInt(p -> p.id));
        result.user_places_diamonds = new ArrayList<>();
        for (Player player : list)
            result.user_places_diamonds.add(row(player, result.user_places_diamonds.size() + 1, player.diamonds));
        result.myPlaceDiamonds = list.indexOf(me) + 1;
        result.myRatingDiamonds = me.diamonds;
        result.totalPlacesDiamonds = list.size();
        return result;
    }

    private Object saveInfo(RatingInfo info) {
        return store(info) != null ? simple(true, "") : REFUSED;
    }

    private Object saveName(CodewordsSaveNameInfo info) {
        Player player = player(info.user_id, info.password);
        if (player == null)
            return REFUSED;
        if (info.name == null || info.name.trim().isEmpty())
            return simple(false, "russian".equals(info.language) ? "Имя не может быть пустым" : "The name can't be empty");
        player.name = info.name.trim();
        player.photo = info.photo;
        return simple(true, "");
    }

    private Object social(ScanwordSocialInfo info) {
        Player player = player(info.user_id, info.password);
        if (player == null)
            return REFUSED;
        player.vkId = info.vk_id;
        player.photo = info.photo;
        return simple(true, "");
    }

    private Object socialLogout(SimpleInfo info) {
        Player player = player(info.user_id, info.password);
        if (player == null)
            return REFUSED;
        player.vkId = 0;
        player.photo = "";
        return simple(true, "");
    }

    private Object writeToUs(WriteToUsInfo info) {
        if (info.message == null || info.message.trim().isEmpty())
            return simple(false, "Empty message");
        letters.add(info);
        return simple(true, "");
    }

    /**
     * Records the posted time once for the current tournament, then answers its state, the
     * leaderboard by time and, once after a finished tournament the player took part in, the
     * reward.
     */
    private Object tournament(TournamentInfoCodeword info) {
        TournamentResult result = new TournamentResult();
        Player me = player(info.user_id, info.password);
        List<Integer> ids = tournamentIds.get(info.language);
        result.status = me != null && ids != null;
        if (!result.status) {
            result.message = REFUSED.message;
            return result;
        }
        long span = activeSpan.toMillis() + finishedSpan.toMillis();
        long number = clockMillis / span;
        long position = clockMillis % span;
        result.isActive = position < activeSpan.toMillis();
        result.nextMoveTime = (int) ((result.isActive ? activeSpan.toMillis() - position : span - position) / 1000);
        result.tournamentId = ids.get((int) (number % ids.size()));

        String key = info.language + ":" + number;
        Map<Integer, Long> times = results.computeIfAbsent(key, k -> new HashMap<>());
        if (info.solveTime != 0 && info.tournamentId == result.tournamentId)
            times.putIfAbsent(me.id, info.solveTime);

        List<Map.Entry<Integer, Long>> board = new ArrayList<>();
        for (Map.Entry<Integer, Long> entry : times.entrySet())
            if (entry.getValue() > 0)
                board.add(entry);
        board.sort(Map.Entry.comparingByValue());
        result.user_places = new ArrayList<>();
        for (Map.Entry<Integer, Long> entry : board) {
            result.user_places.add(row(players.get(entry.getKey()), result.user_places.size() + 1, entry.getValue().intValue()));
            if (entry.getKey() == me.id)
                result.myPlace = result.user_places.size();
        }
        result.totalUsers = board.size();
        result.solveTime = times.getOrDefault(me.id, 0L).intValue();
        result.giveReward = !result.isActive && result.solveTime > 0 && rewarded.add(key + ":" + me.id);
        return result;
    }
}
