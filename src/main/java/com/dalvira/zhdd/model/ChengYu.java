/*
 * One idiom with its explanation, example sentence, synonyms and antonyms. Each of these texts has
 * a matching *_voice field, and voice belongs to content.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 一个成语：四个字、解释、造句、近义词、反义词，以及各自的读音
 */
public class ChengYu implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String content;
	public String analyze;//解释
	public String sentence;//造句
	public String similar;//近义词
	public String opposite;//反义词
	public String voice;
	public String analyze_voice;
	public String sentence_voice;
	public String similar_voice;
	public String opposite_voice;
}
