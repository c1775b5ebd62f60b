package com.garbevan.codewords;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Holds the state of one word in the grid: its cells, the numbers the user entered, and the layout
 * views that show it.
 */
class WordClass
{
    public String word; // слово
    public String question; // вопрос
    public List<CellClass> cells; // массив клеток слова
    public List<Integer> answerNumbers; // массив с номерами, которые пользователь вводил в ячейки(в той последовательности, в которой вводил)
    public int currentCellIndex; // текущий индекс прозрачной ячейки(если currentCellIndex=wordLength, значит вопрос обработан, все прозрачные буквы заполнены)
    public boolean isTop = true; // сверху вопросы или нет
    public Boolean isSolved = false;
    public int wordIndex; // index в массиве words
    public int wordLength; // длина слова
    public LinearLayout linear;
    public FrameLayout centerCorrectFrame;
}
