package com.garbevan.codewords;

import java.util.ArrayList;
import java.util.List;

public class QuestionScheme {


    //external_id вопроса
    public long id;

    //Индекс темы
    public int theme_id;

    //Тема вопроса
    public String theme;

    //Правильный ответ
    public String answer;

    //Последовательность введенных букв, 4;5;6;4;5;6
    public List<Integer> answerNumbers;



    //Список вопросов
    public List<Question> questions;

    //Дополнительная информация
    public String addInfo;

    //Номер первой зеленой позиции
    public int addInfoStart;

    //Номер второй зеленой позиции
    public int addInfoEnd;




    public QuestionScheme() {
    }

    /**
     * Format is answer*numbers^clue#clue...^addInfo^start^end, each clue answer*question*numbers.
     */
    public void ParseScheme(String scheme) {
        questions = new ArrayList<>();
        // The caret is escaped because split takes a regular expression.
        String[] schemeStrings = scheme.split("\\^"); // split() method accepts the strings​ as​ regular​ expression.  "\\^" looks if string includes ^ symbol
        //only one string question(first line) and many questions(second line)
        String[] mainQuestionStr = schemeStrings[0].split("\\*");
        //answer consist of only one question, which has all chars in answer
        answer = mainQuestionStr[0];
        // Missing parts throw ArrayIndexOutOfBoundsException; non-numeric parts throw
        // NumberFormatException.
        answerNumbers = getNumbers(mainQuestionStr[1]);

        String[] questionsStr = schemeStrings[1].split("#");
        questions = new ArrayList<>();
        for (String item : questionsStr) {
            Question parsedItem = parseQuestion(item);
            questions.add(parsedItem);
        }

        addInfo = schemeStrings[2];
        addInfoStart = Integer.parseInt(schemeStrings[3]);
        addInfoEnd = Integer.parseInt(schemeStrings[4]);
    }



    /**
     * Splits "4;5;6" into [4, 5, 6]; empty items throw NumberFormatException.
     */
    private List<Integer> getNumbers(String input) {

        List<Integer> result = new ArrayList<>();
        String[] numbers = input.split(";");
        for (String item : numbers) {
            result.add(Integer.valueOf(item));
        }
        return result;
    }


    private Question parseQuestion(String questionString) {
        Question result = new Question();
        final String splitBy = "\\*";
        String[] parsedTag = questionString.split(splitBy);
        result.answer = parsedTag[0];
        // Clue text is stored in upper case regardless of the source.
        result.question = parsedTag[1].toUpperCase();
        result.answerNumbers = getNumbers(parsedTag[2]);
        return result;
    }
}
