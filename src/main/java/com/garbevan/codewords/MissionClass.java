package com.garbevan.codewords;

/**
 * Plain data holder for one mission; text fields come in English and Russian pairs.
 */
public class MissionClass {

    //Миссия
    public long id;

    //Название миссии
    public String mission_name_en;
    public String mission_name_ru;


    //Время для прохождения
    public int mission_duration;

    //Расстояние
    public int distance;

    //Картинка миссии
    public String mission_image_en;
    public String mission_image_ru;

    //Текст миссии
    public String mission_text_en;
    public String mission_text_ru;

    //Тип коробля
    public String ship_type;

    //награды
    public int reward_titan;
    public int reward_hint;
    public int reward_diamond;

    //Расход топлива
    public int fuel_use;
}
