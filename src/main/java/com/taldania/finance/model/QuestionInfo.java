/*
 * Serializable survey question with its code, text, order, type and list of Answer options.
 */
package com.taldania.finance.model;

import java.io.Serializable;
import java.util.List;

/**
 * 主要功能:问卷调查的问题
 */

public class QuestionInfo implements Serializable{
    public String bocquestioncode;
    public String questioncontent;
    public int orderno;
    public int questiontype;
    public List<Answer> answerList;

}
