/*
 * Nested plain classes mirror the assessment result. Info says whether a new test may be taken and
 * when. RecentlyTestResult carries the latest summary, score and a Catalog of six abilities. Score
 * lists earlier test and action scores.
 */
package com.dalvira.zhdd.model;

import java.util.ArrayList;

/**
 * 成长测评结果：最近一次的结论、得分与六项能力，和以往的得分
 */
public class LeTestResult {
	public Info info;
	public RecentlyTestResult recently_test_result;
	public ArrayList<Score> recently_scores;

	public static class Info {
		public boolean can_test;
		public String next_test_date;
		public String title;
	}

	public static class RecentlyTestResult {
		public String summary;
		public int score;
		public Catalog catalog;
	}

	public static class Catalog {
		public Rating cognition;
		public Rating fine_motion;
		public Rating social;
		public Rating self_caring;
		public Rating muscle;
		public Rating language;
	}

	/**
	 * One ability's result as rating out of full_rating.
	 */
	public static class Rating {
		public int rating;
		public int full_rating;
	}

	public static class Score {
		public int test_score;
		public int action_score;
		public String created_at;
	}
}
