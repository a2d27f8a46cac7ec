/*
 * Parses timed lyrics from a UTF-8 file into LyricSentence objects and tracks which sentence
 * matches a playback time. loadLyric reads the whole file and hands the text to init, which parses
 * each line, appends a closing line, sorts by start time and ends each sentence just before the
 * next. Only after that is the listener told the load finished. During playback notifyTime maps a
 * time to a sentence index and calls the listener only when that index changes. Sentences are
 * added to one list that this class never clears.
 */
package com.dalvira.zhdd.lyric;

import com.dalvira.zhdd.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 加载lyc歌词
 */
public class LyricLoadHelper {

    private static final String TAG = LyricLoadHelper.class.getSimpleName();
    /**
     * Captures the text between the first '[' and the following ']' without the brackets, such as
     * "00:12.50" from "[00:12.50]Hello".
     */
    private static final Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");
    private final boolean mHasLyric = true;
    private final List<LyricSentence> mLyricSentences = new ArrayList<LyricSentence>();
    private final String mEncoding;
    private LyricListener mLyricListener = null;
    /**
     * -1 means no sentence has been reported yet, so the first valid index found by notifyTime
     * always fires the listener.
     */
    private int mIndexOfCurrentSentence = -1;

    public LyricLoadHelper() {
        mEncoding = "utf-8";
    }

    /**
     * 获得句子列表
     *
     * @return 歌词
     */
    public List<LyricSentence> getLyricSentences() {
        return mLyricSentences;
    }

    /**
     * 设置歌词监听
     *
     * @param listener 歌词监听
     */
    public void setLyricListener(LyricListener listener) {
        mLyricListener = listener;
    }

    /**
     * 设置当前索引
     *
     * @param index 索引
     */
    public void setIndexOfCurrentSentence(int index) {
        mIndexOfCurrentSentence = index;
    }

    /**
     * 获得当前索引
     *
     * @return index 索引
     */
    public int getIndexOfCurrentSentence() {
        return mIndexOfCurrentSentence;
    }

    /**
     * 从本地歌词文件中加载歌词
     *
     * @param lyricPath 歌词位置
     */
    public void loadLyric(String lyricPath) {
        File file = new File(lyricPath);

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), mEncoding));

            String temp;
            StringBuilder sb = new StringBuilder();
            // Lines are rejoined with "\n" because readLine strips line endings and init splits
            // the text into lines again.
            while ((temp = br.readLine()) != null) {
                sb.append(temp).append("\n");
            }
            init(sb.toString());
            // Code 0 is sent once init returns, even if init logged an error and stopped partway.
            // A failure opening or reading the file skips the callback.
            if (mLyricListener != null) {
                mLyricListener.onLyricLoaded(mLyricSentences,0);
            }

        } catch (Exception ex) {
            Logger.getLogger(LyricLoadHelper.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                assert br != null;
                br.close();
            } catch (Exception ex) {
                Logger.getLogger(LyricLoadHelper.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * 歌词初始化
     *
     * @param lyricString 歌词字符串
     */
    private void init(String lyricString) {

        // Empty or whitespace-only text leaves the list unchanged and adds no closing line.
        if (lyricString == null || lyricString.trim().equals("")) {

            return;
        }
        try {
            BufferedReader br = new BufferedReader(new StringReader(lyricString));

            String temp;
            while ((temp = br.readLine()) != null) {

                parseLine(temp.trim());
            }

            // Runs before sorting, so the closing line's time comes from the last parsed line.
            // With no parsed lines the lookup throws, the catch below logs it, and sorting and end
            // times are skipped.
            appendEndLine();

            br.close();

            // Orders sentences by ascending start time; the end-time pass and the fallbacks in
            // seekSentenceIndex rely on this order.
            Collections.sort(mLyricSentences, new Comparator<LyricSentence>() {
                @Override
                public int compare(LyricSentence o1, LyricSentence o2) {
                    return (int) (o1.getStartTime() - o2.getStartTime());
                }
            });

            int size = mLyricSentences.size();
            // Each sentence ends 1 ms before the next one starts: starts of 1000 and 5000 give the
            // first a toTime of 4999. The last sentence gets no toTime here.
            for (int i = 0; i < size; i++) {
                LyricSentence sentence = null;
                if (i + 1 < size) {
                    sentence = mLyricSentences.get(i + 1);
                }
                LyricSentence now = mLyricSentences.get(i);
                if (sentence != null) {
                    now.setToTime(sentence.getStartTime() - 1);
                }

            }


        } catch (Exception ex) {
            Logger.getLogger(LyricLoadHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * 追加最后一行结束
     */
    private void appendEndLine() {
        String content = new String("(完)");
        // The closing "(完)" line starts 2 seconds after the last listed sentence, so a last start
        // of 83000 gives 85000.
        long endFromTime = mLyricSentences.get(mLyricSentences.size() - 1).getStartTime() + 2 * 1000;

        mLyricSentences.add(new LyricSentence(endFromTime, content));
    }

    /**
     * 用于通知歌词时间改变的函数。
     *
     * @param millisecond 毫秒
     */
    public void notifyTime(long millisecond) {
        // Returns early before any lyrics are loaded, which keeps seekSentenceIndex from reading
        // index 0 of an empty list.
        if (this.mLyricSentences == null || this.mLyricSentences.size() == 0) {
            return;
        }
        int newLyricIndex = this.seekSentenceIndex(millisecond);
        // Times 1500 and then 1800, both inside sentence 0, fire the listener once; -1 from the
        // search leaves the current index as it is.
        if (newLyricIndex != -1 && newLyricIndex != this.mIndexOfCurrentSentence) {
            // 001, 触发歌词变化事件
            if (mLyricListener != null) {
                mLyricListener.onLyricSentenceChanged(newLyricIndex);
            }
            // 002, 更新当前seek到的sentence索引
            this.mIndexOfCurrentSentence = newLyricIndex;
        }
    }

    /**
     * 查找句子处的index.
     *
     * @param t 时间
     *
     * @return index索引
     */
    private int seekSentenceIndex(long t) {
        //这里可以用binary seek
        for (int i = 0; i < mLyricSentences.size(); i++) {
            LyricSentence sent = mLyricSentences.get(i);
            // Linear scan in time order; the first sentence whose isInTime accepts t wins.
            if (sent.isInTime(t)) {
                return i;
            }
        }

        //如果上面没有返回，那就是有问题
        //如果时间<第一句，那么返回
        if (t <= mLyricSentences.get(0).getStartTime()) {
            // Times at or before the first start, such as 0 when the lyrics start at 1000, map to
            // sentence 0.
            return 0;
        }
        //如果时间>最后一句，那么返回最后一句
        if (t >= mLyricSentences.get(mLyricSentences.size() - 1).getToTime()) {
            // Times at or past the last sentence's toTime map to the last index, which is the
            // closing line after init.
            return mLyricSentences.size() - 1;
        }

        return -1;
    }

    /**
     * 解析歌词，变成行
     *
     * @param line 行
     */
    private void parseLine(String line) {
        if (line.equals("")) {
            return;
        }

        int hasBracket = line.indexOf("[");
        int hasBackBracket = line.indexOf("]");

        if (hasBracket != -1 && hasBackBracket == -1) {
            // A lone '[' or ']' is stripped so the tag pattern cannot match half a pair: "[01:23
            // hi" becomes "01:23 hi" and goes to the no-bracket branch.
            line = line.replace("[", "");
        } else if (hasBracket == -1 && hasBackBracket != -1) {
            line = line.replace("]", "");
        }

        String timeString = null;
        String text = null;

        Matcher matcher = pattern.matcher(line);
        //第一种：有"[]"
        if (matcher.find()) {
            timeString = matcher.group();
            // Only the first tag is used as the time, and the text is everything after the first
            // ']'. Metadata tags such as "[ti:Name]" give a time string that parseTime rejects.
            text = line.substring(line.indexOf("]") + 1, line.length());
        } else {//第二种，无"[]"
            // Without brackets, a line needs a CJK ideograph from this range, and the time is
            // whatever comes before the first one: "01:23你好" gives "01:23" and "你好". Otherwise the
            // time string stays null.
            String reg = "[一-龥]";

            if (line.matches(".*" + reg + ".*")) {
                int lastIndex = line.split(reg)[0].length();
                timeString = line.substring(0, lastIndex);
                text = line.substring(lastIndex, line.length());
            }
        }
        long time = parseTime(timeString);
        if (time != -1) {
            mLyricSentences.add(new LyricSentence(time, text));
        }
    }

    /**
     * 字符串转时间.
     *
     * @param strTime 时间字符串
     *
     * @return 长整型
     */
    private long parseTime(String strTime) {

        if (Tools.isEmpty(strTime)) {
            return -1;
        }

        // Splits on ':' or '.': "01:23.45" gives 1, 23 and 45 hundredths, so (60+23)*1000+450 =
        // 83450 ms.
        String[] parts = strTime.split("\\:|\\.");

        // A time string with no ':' or '.' splits into one part and is rejected.
        if (parts.length < 2) {
            return -1;
        }

        // Two parts are read as minutes and seconds: "01:23" gives (60+23)*1000 = 83000 ms, and
        // seconds of 60 or more are rejected.
        if (parts.length == 2) {
            try {
                int min = Integer.parseInt(parts[0]);
                int sec = Integer.parseInt(parts[1]);
                if (min < 0 || sec < 0 || sec >= 60) {
                    throw new RuntimeException("数字不合法!");
                }
                return (min * 60 + sec) * 1000L;
            } catch (Exception ex) {
                return -1;
            }
        } else if (parts.length == 3) {
            try {
                int min = Integer.parseInt(parts[0]);
                int sec = Integer.parseInt(parts[1]);
                int mm = Integer.parseInt(parts[2]);
                // The fraction is in tenths, hundredths or thousandths by its digits: ".5", ".50"
                // and ".500" are all 500 ms.
                for (int i = parts[2].length(); i < 3; i++) {
                    mm *= 10;
                }
                // A scaled fraction above 999, as ".1234" gives, is rejected, as are negative
                // values and seconds of 60 or more.
                if (min < 0 || sec < 0 || sec >= 60 || mm < 0 || mm > 999) {
                    throw new RuntimeException("数字不合法!");
                }
                return (min * 60 + sec) * 1000L + mm;
            } catch (Exception ex) {
                return -1;
            }
        } else {
            // Four or more parts, as in "01:02:03.45", are rejected.
            return -1;
        }
    }
}
