package com.garbevan.codewords;

/**
 * Progress state for one game; gameId set means it is already saved in the database.
 */
public class QuestionInfo {

    //id игры - сохраняется как ключ в БД (если задан, то сохранено в БД)
    public int gameId;

    //признак того, что следует заигнорить предыдущий гейм
    public boolean isNew;

    //percent
    public int percent;

    //Затраченное время в секундах
    public long spendedTime;

    //количество спасательных кругов
    public int lifelineCount;

    //Номер анимации
    int picture = 0;
}
