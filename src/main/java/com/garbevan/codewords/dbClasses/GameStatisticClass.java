package com.garbevan.codewords.dbClasses;

/**
 * Plain public-field holder pairing a level id with a people count.
 */
public class GameStatisticClass
{
    //используется для сохранения статистики
    public int level_id;
    public int people_count;
}
