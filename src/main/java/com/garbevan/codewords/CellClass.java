package com.garbevan.codewords;

import android.widget.TextView;

/**
 * One numbered cell of a word: its number, its letter, the letter the player typed into it and
 * the view that shows it.
 */
class CellClass
{
    public int number; // номер буквы, 0 - пробел
    public char letter; // буква ответа
    /**
     * Reset to 0 whenever the word is checked or loses the selection.
     */
    public char typedLetter; // введенная, еще не проверенная буква, 0 если нет
    public TextView view;
}
