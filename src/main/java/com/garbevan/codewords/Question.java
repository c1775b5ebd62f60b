package com.garbevan.codewords;

import java.util.List;

/**
 * One clue line: its answer, question text and the answer's letter numbers.
 */
public class Question {

    //Ответ
    public String answer;

    //Вопрос
    public String question;

    //Последовательность ответа на вопрос
    public List<Integer> answerNumbers;
}
