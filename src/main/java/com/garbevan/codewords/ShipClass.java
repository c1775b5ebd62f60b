package com.garbevan.codewords;

/**
 * Plain data holder for one ship; names come in English and Russian.
 */
public class ShipClass {

    //Корабль
    public long id;

    //Название корабля
    public String name_en;
    public String name_ru;

    //Тип корабля
    public String ship_type;

    //Расстояние
    public int distance;

    //Затраты на использование
    public int fuel_use;

    //Скорость
    public int speed;

    //Цена в Titan
    public int titan_price;
}
