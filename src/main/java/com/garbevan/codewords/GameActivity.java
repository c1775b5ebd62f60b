/*
 * Plays one codeword level or tournament puzzle and saves the result in Constant. onCreate reads
 * the language, the tournament flag and the level, gets the scheme text from DbAdapter and parses
 * it into a QuestionScheme. It then builds the phrase rows, one panel per clue and the keyboard.
 * Cells with the same number show the same entry of openLetters. Typing fills the next free cell
 * of the selected clue, and a full clue is checked: a right one opens its letters everywhere and
 * marks every fully open clue solved. Opening every letter of the phrase ends the level.
 */
package com.garbevan.codewords;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One codeword: the phrase and the clues as rows of numbered cells, and a keyboard. A solved clue
 * opens its letters in every cell of their numbers; the open phrase solves the level.
 */
public class GameActivity extends AppCompatActivity {

    /**
     * A "|" separates keyboard rows; BuildKeyboard puts the erase key at the end of the last row.
     */
    private static final String keyboardRu = "ЙЦУКЕНГШЩЗХЪ|ФЫВАПРОЛДЖЭ|ЯЧСМИТЬБЮ";
    private static final String keyboardEn = "QWERTYUIOP|ASDFGHJKL|ZXCVBNM";

    private Constant.Languages language;
    private boolean isDarkMode;
    private boolean isTournament;
    private int tournamentId;
    private int level;
    /**
     * Uses SystemClock.elapsedRealtime, so changes to the wall clock do not affect the tournament
     * solve time.
     */
    private long startTime;

    private QuestionScheme scheme;
    /**
     * The phrase uses wordIndex -1 and has no clue panel, so it cannot be selected.
     */
    private WordClass phrase;
    private final List<WordClass> words = new ArrayList<>();
    /**
     * Null before the first selection and after the level is solved, which makes TypeLetter ignore
     * keys.
     */
    private WordClass currentWord;
    // Открытые буквы по их номерам
    private final Map<Integer, Character> openLetters = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isDarkMode = Constant.IsDarkMode(this);
        // The theme is set before super.onCreate and setContentView, so the layout is inflated
        // with it.
        if (isDarkMode)
            setTheme(R.style.CustomThemeDark);
        else
            setTheme(R.style.CustomTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        AddBackClickCallback();

        language = Constant.GetLanguage(this);
        isTournament = getIntent().getBooleanExtra("isTournament", false);
        tournamentId = getIntent().getIntExtra("tournamentId", 0);
        // Read even for a tournament, where only a level uses it.
        level = Constant.GetLevel(this, language);

        DbAdapter dbAdapter = DbAdapter.getInstance(this);
        String schemeText = isTournament ? dbAdapter.GetTournamentScheme(tournamentId, language) : dbAdapter.GetLevelScheme(level, language);
        // Null when the database has no row for this level or tournament, for example a level
        // number past the last one stored; the screen then closes before anything is built.
        if (schemeText == null) {
            LoadBackActivity();
            return;
        }

        // Турнир проходится один раз: пока уровень не решен, результат считается пропуском
        if (isTournament) {
            Constant.SetLastTournamentId(this, tournamentId, language);
            // Stays -1 if the player leaves before solving.
            Constant.SetTournamentSolveTime(this, -1, language);
        }

        scheme = new QuestionScheme();
        scheme.ParseScheme(schemeText);

        PrepareInterface();
        // Must run before SelectWord(NextUnsolvedWord()), which searches the list of clues this
        // call fills.
        BuildPuzzle();
        BuildKeyboard();
        SelectWord(NextUnsolvedWord());

        // Started after the puzzle is built, so building time is not counted.
        startTime = SystemClock.elapsedRealtime();
    }

    private void PrepareInterface() {
        ImageButton backBtn = findViewById(R.id.game_back_btn);
        backBtn.setImageResource(isDarkMode ? R.drawable.states_back_btn : R.drawable.states_back_btn_dark);

        AutoResizeTextView header = findViewById(R.id.game_header_text);
        // Set before setTextAutoSize, so the header shrinks from 18 sp at most.
        header.setTextSizeFull(18);
        header.setTextColor(ContextCompat.getColor(this, isDarkMode ? R.color.game_center_color : R.color.game_header_color));
        if (isTournament)
            header.setTextAutoSize(language == Constant.Languages.Russian ? "Турнир" : "Tournament");
        else
            header.setTextAutoSize((language == Constant.Languages.Russian ? "Уровень " : "Level ") + level);
    }

    private int dp(int value) {
        // Truncates; for example, 28 dp at density 2.625 gives 73 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private WordClass CreateWord(String word, String question, List<Integer> numbers, int index) {
        WordClass result = new WordClass();
        result.word = word;
        result.question = question;
        result.wordIndex = index;
        result.wordLength = word.length();
        // Starts empty; it keeps the cell indexes in the order the player typed them, for
        // EraseLetter, not the scheme's numbers.
        result.answerNumbers = new ArrayList<>();
        result.cells = new ArrayList<>();
        for (int i = 0; i < word.length(); i++) {
            CellClass cell = new CellClass();
            cell.letter = word.charAt(i);
            // numbers needs an entry for each character of word.
            cell.number = numbers.get(i);
            cell.view = new TextView(this);
            cell.view.setGravity(Gravity.CENTER);
            // Each cell is 28 x 32 dp with a 1 dp margin on every side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(28), dp(32));
            params.setMargins(dp(1), dp(1), dp(1), dp(1));
            cell.view.setLayoutParams(params);
            result.cells.add(cell);
        }
        return result;
    }

    private LinearLayout NewRow() {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        return row;
    }

    /**
     * The phrase gets a row of cells a word (number 0 is a space); each clue gets its question
     * above its cells.
     */
    private void BuildPuzzle() {
        phrase = CreateWord(scheme.answer, null, scheme.answerNumbers, -1);
        LinearLayout phrasePanel = findViewById(R.id.game_phrase_panel);
        LinearLayout row = NewRow();
        phrasePanel.addView(row);
        for (CellClass cell : phrase.cells) {
            // A number-0 cell is not shown and starts a new row; for example, "AB CD" with numbers
            // 1,2,0,3,4 gives the rows AB and CD.
            if (cell.number == 0) {
                row = NewRow();
                phrasePanel.addView(row);
            } else
                row.addView(cell.view);
        }

        LinearLayout questionsPanel = findViewById(R.id.game_questions_panel);
        for (int i = 0; i < scheme.questions.size(); i++) {
            Question question = scheme.questions.get(i);
            WordClass word = CreateWord(question.answer, question.question, question.answerNumbers, i);
            word.linear = new LinearLayout(this);
            word.linear.setOrientation(LinearLayout.VERTICAL);
            word.linear.setPadding(dp(4), dp(4), dp(4), dp(4));
            // Tapping the clue selects it; SelectWord ignores a solved clue.
            word.linear.setOnClickListener(v -> SelectWord(word));

            TextView questionText = new TextView(this);
            questionText.setText(word.question);
            questionText.setTextColor(ContextCompat.getColor(this, isDarkMode ? R.color.game_white_text : R.color.font_keyboard_color));
            word.linear.addView(questionText);

            LinearLayout cellsRow = NewRow();
            for (CellClass cell : word.cells)
                cellsRow.addView(cell.view);
            word.linear.addView(cellsRow);

            questionsPanel.addView(word.linear);
            words.add(word);
        }
        // openLetters is still empty here, so every cell shows its number.
        RefreshCells();
    }

    private void BuildKeyboard() {
        LinearLayout keyboard = findViewById(R.id.game_keyboard);
        // Split by the regex "\\|", because a bare | in a regex means alternation.
        String[] rows = (language == Constant.Languages.Russian ? keyboardRu : keyboardEn).split("\\|");
        for (int i = 0; i < rows.length; i++) {
            LinearLayout row = new LinearLayout(this);
            keyboard.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
            for (char letter : rows[i].toCharArray())
                row.addView(CreateKey(String.valueOf(letter), v -> TypeLetter(letter)));
            if (i == rows.length - 1) {
                TextView erase = CreateKey("⌫", v -> EraseLetter());
                // Replaces the tag CreateKey set from the symbol.
                erase.setTag("erase");
                erase.setBackground(Constant.GetShapeForDialogBtn(this));
                row.addView(erase);
            }
        }
    }

    private TextView CreateKey(String text, View.OnClickListener listener) {
        TextView key = new TextView(this);
        key.setText(text);
        key.setTag(text);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        key.setTextColor(ContextCompat.getColor(this, R.color.font_keyboard_color));
        key.setBackground(Constant.GetShapeForStartLightThemeBtn(this));
        key.setOnClickListener(listener);
        // Width 0 with weight 1 shares the row equally, so keys in longer rows come out narrower.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(dp(1), dp(2), dp(1), dp(2));
        key.setLayoutParams(params);
        return key;
    }

    private boolean IsOpen(WordClass word) {
        for (CellClass cell : word.cells)
            if (cell.number != 0 && !openLetters.containsKey(cell.number))
                return false;
        return true;
    }

    private WordClass NextUnsolvedWord() {
        for (WordClass word : words)
            if (!word.isSolved)
                return word;
        // Null when every clue is solved.
        return null;
    }

    // Индекс первой ячейки слова, которая не открыта и не заполнена
    private int NextFreeCell(WordClass word) {
        for (int i = 0; i < word.wordLength; i++) {
            CellClass cell = word.cells.get(i);
            // For example, with cell 0 open and cell 1 typed in a four-letter word, the result is
            // 2.
            if (!openLetters.containsKey(cell.number) && cell.typedLetter == 0)
                return i;
        }
        // wordLength means the clue is full.
        return word.wordLength;
    }

    /**
     * Typed letters of the word that loses the selection are cleared.
     */
    private void SelectWord(WordClass word) {
        // A null word, when no unsolved clue is left, keeps the current selection.
        if (word == null || word.isSolved)
            return;
        if (currentWord != null)
            ClearTyped(currentWord);
        currentWord = word;
        RefreshCells();
    }

    private void ClearTyped(WordClass word) {
        for (CellClass cell : word.cells)
            cell.typedLetter = 0;
        // The typed-order list is cleared together with the letters, so EraseLetter has nothing
        // left to undo.
        word.answerNumbers.clear();
        word.currentCellIndex = NextFreeCell(word);
    }

    private void TypeLetter(char letter) {
        // A cursor at wordLength means there is no free cell left.
        if (currentWord == null || currentWord.isSolved || currentWord.currentCellIndex >= currentWord.wordLength)
            return;
        Constant.playSound(this, "button_click");
        currentWord.cells.get(currentWord.currentCellIndex).typedLetter = letter;
        // The index is pushed in typing order, so erasing goes back even over skipped open cells;
        // for example, with cell 1 open, typing fills cells 0, 2 and 3.
        currentWord.answerNumbers.add(currentWord.currentCellIndex);
        currentWord.currentCellIndex = NextFreeCell(currentWord);
        if (currentWord.currentCellIndex == currentWord.wordLength)
            CheckWord(currentWord);
        else
            RefreshCells();
    }

    private void EraseLetter() {
        if (currentWord == null || currentWord.answerNumbers.isEmpty())
            return;
        Constant.playSound(this, "button_click");
        // remove with an int argument removes by position, giving the last typed index.
        int index = currentWord.answerNumbers.remove(currentWord.answerNumbers.size() - 1);
        currentWord.cells.get(index).typedLetter = 0;
        // Every earlier cell is filled or open, so the cursor lands on the cell just erased.
        currentWord.currentCellIndex = NextFreeCell(currentWord);
        RefreshCells();
    }

    /**
     * A right word opens its letters everywhere; a wrong one loses the typed letters.
     */
    private void CheckWord(WordClass word) {
        boolean isRight = true;
        for (CellClass cell : word.cells) {
            Character open = openLetters.get(cell.number);
            // An open letter counts instead of a typed one, and every cell must match for the word
            // to be right.
            if ((open != null ? open : cell.typedLetter) != cell.letter)
                isRight = false;
        }
        // Typed letters are cleared either way; after a right answer the cells show the open
        // letters instead.
        ClearTyped(word);
        if (isRight) {
            for (CellClass cell : word.cells)
                openLetters.put(cell.number, cell.letter);
            // Any clue whose numbers are now all open is marked solved, even if the player never
            // typed it.
            for (WordClass item : words)
                item.isSolved = IsOpen(item);
        }
        RefreshCells();

        // The phrase is checked first, so the level ends even while clues remain unsolved; a wrong
        // answer keeps the same clue selected.
        if (IsOpen(phrase))
            LevelSolved();
        else if (word.isSolved)
            SelectWord(NextUnsolvedWord());
    }

    private void RefreshCells() {
        for (CellClass cell : phrase.cells)
            RefreshCell(cell, false);
        for (WordClass word : words) {
            // Only the selected, unsolved clue gets the highlight background.
            word.linear.setBackground(word == currentWord && !word.isSolved ? Constant.GetShapeForEdit(this) : null);
            for (CellClass cell : word.cells)
                RefreshCell(cell, word.isSolved);
        }
    }

    /**
     * An open cell shows its letter, a typed one the typed letter, any other its number.
     */
    private void RefreshCell(CellClass cell, boolean isSolved) {
        Character open = openLetters.get(cell.number);
        // Solved clues get a background of their own; every other cell is white.
        cell.view.setBackgroundColor(isSolved ? 0xFFC8E6C9 : Color.WHITE);
        if (open != null || cell.typedLetter != 0) {
            // An open letter takes precedence over a typed one.
            cell.view.setText(String.valueOf(open != null ? open : cell.typedLetter));
            cell.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            cell.view.setTextColor(open != null ? 0xFF212121 : 0xFF1565C0);
        } else {
            cell.view.setText(String.valueOf(cell.number));
            cell.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            cell.view.setTextColor(0xFF757575);
        }
    }

    /**
     * A tournament keeps the solve time in ms; a level moves the player to the next one.
     */
    private void LevelSolved() {
        // Clears the selection so that no key press changes the board behind the dialog.
        currentWord = null;
        if (isTournament)
            Constant.SetTournamentSolveTime(this, SystemClock.elapsedRealtime() - startTime, language);
        else
            Constant.SetLevel(this, level + 1, language);

        Constant.playSound(this, "dialog");
        // Cannot be cancelled; only the button leaves the screen.
        new AlertDialog.Builder(this)
                .setTitle(scheme.answer)
                .setMessage(scheme.addInfo)
                .setCancelable(false)
                .setPositiveButton(language == Constant.Languages.Russian ? "Далее" : "Next", (dialog, which) -> LoadBackActivity())
                .show();
    }

    public void BackClick(View view) {
        BackEvents();
    }

    private void AddBackClickCallback() {
        // Enabled from the start, so every back press goes through BackEvents.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackEvents();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void BackEvents() {
        Constant.playSound(this, "button_click");
        LoadBackActivity();
    }

    // Из турнира игрок возвращается на экран турнира, из уровня - в меню
    private void LoadBackActivity() {
        // The screen is finished first, so going back from the next screen does not return to this
        // puzzle.
        finish();
        startActivity(new Intent(this, isTournament ? TournamentActivity.class : StartActivity.class));
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog only if this activity opened it.
        Constant.onDestroy(this);
    }
}
