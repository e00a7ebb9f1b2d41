/*
 * Wraps text so it displays in the right order inside a left-to-right or right-to-left context.
 * unicodeWrap asks a heuristic from TextDirectionHeuristics for the text's overall direction. It
 * may add a leading mark chosen from the entry direction, surrounds the text with an opening and
 * closing char when its direction differs from the context, and may add a trailing mark chosen
 * from the exit direction. getEntryDirection and getExitDirection walk the text with a
 * BidiScanner, tracking embedding depth from embedding, override and pop chars, and return -1, 1
 * or 0.
 */
package text.bidi;

import android.text.SpannableStringBuilder;

public final class BidiFormatter {

    /**
     * 从左到右标记
     */
    public static final String ltrMark = Character.toString((char) 0x200E);

    /**
     * 从右到左标记
     */
    public static final String rtlMark = Character.toString((char) 0x200F);

    /**
     * 左到右方向的格式化程序
     */
    public static final BidiFormatter ltrInstance = new BidiFormatter(false,
            2, TextDirectionHeuristics.FIRST_STRONG_LTR);

    /**
     * 右到左方向的格式化程序
     */
    public static final BidiFormatter rtlInstance = new BidiFormatter(true,
            2, TextDirectionHeuristics.FIRST_STRONG_LTR);

    /**
     * 如果上下文方向是从右到左
     */
    public final boolean isRtlContext;

    /**
     * 这个格式化程序的默认行为标志
     */
    public final int flags;

    /**
     * 方向启发式在展开文本时使用
     */
    public final TextDirectionHeuristic heuristic;

    /**
     * 格式化字符串的方向
     *
     * @param rtlContext 如果为真，设置文本方向从右到左
     * @param heuristic 自动检测文本方向时使用启发式算法
     */
    public BidiFormatter(boolean rtlContext, int flags,
            TextDirectionHeuristics.TextDirectionHeuristicImpl heuristic) {
        this.isRtlContext = rtlContext;
        this.flags = flags;
        this.heuristic = heuristic;
    }

    /**
     * Walks a CharSequence by code point. index is the boundary between scanned and unscanned
     * chars, and lastChar is the char read by the latest step. getEntryDirection moves index
     * forward inline, while previousDirectionality moves it backward.
     */
    public static final class BidiScanner {

        public static final byte[] directionalityTable = new byte[0x700];

        static {
            // The table is filled once at class load, so directionality lookups for chars below
            // 0x700 are plain array reads.
            for (int i = 0; i < 0x700; i++) {
                directionalityTable[i] = Character.getDirectionality(i);
            }
        }

        public final CharSequence text;
        public final int length;
        public int index;
        public char lastChar;

        /**
         * 创建新的双向文本扫描器
         *
         * @param text
         *     要扫描的文本
         */
        public BidiScanner(CharSequence text) {
            this.text = text;
            length = text.length();
        }

        /**
         * 返回当前字符左边（已处理）字符的方向
         *
         * @return -当前字符左边字符的方向，或者是文本的开始
         */
        public final byte previousDirectionality() {
            // Requires index > 0, and every caller loops only while index > 0. At index 0,
            // charAt(-1) would throw IndexOutOfBoundsException.
            this.lastChar = text.charAt(this.index - 1);
            // A low surrogate is joined by codePointBefore with a preceding high surrogate, so
            // index drops by 2 and the pair's directionality is returned. A lone low surrogate
            // yields itself, and index drops by 1.
            if (Character.isLowSurrogate(this.lastChar)) {
                int codePoint = Character.codePointBefore(this.text, this.index);
                this.index -= Character.charCount(codePoint);
                return Character.getDirectionality(codePoint);
            }
            this.index--;
            return this.lastChar < 0x700
                    ? directionalityTable[this.lastChar]
                    : Character.getDirectionality(this.lastChar);
        }

    }

    /**
     * 按上下文方向包装给定文本，必要时在前后添加方向标记
     */
    public final SpannableStringBuilder unicodeWrap(CharSequence str, TextDirectionHeuristic heuristic) {
        // Null gives null. Otherwise the cast below requires heuristic to be a
        // TextDirectionHeuristicBase, or it throws ClassCastException.
        if (str == null) {
            return null;
        }
        int strLen = str.length();
        boolean isRtl = ((TextDirectionHeuristics.TextDirectionHeuristicBase) heuristic).isRtl(str, strLen);
        SpannableStringBuilder result = new SpannableStringBuilder();
        // The leading mark is added only when flags has bit 2. isRtlExit always equals isRtl here,
        // because LTR and RTL have no estimator and answer their default. In an LTR context an
        // ltrMark is added when the text is RTL or enters RTL (entry 1). In an RTL context an
        // rtlMark is added when the text is LTR or enters LTR (entry -1).
        if ((this.flags & 2) != 0) {
            boolean isRtlExit = (isRtl ? TextDirectionHeuristics.RTL :
                    TextDirectionHeuristics.LTR).isRtl(str, str.length());
            result.append(
                    (!this.isRtlContext && (isRtlExit || getEntryDirection(str) == 1)) ? ltrMark :
                            (this.isRtlContext && (!isRtlExit || getEntryDirection(str) == -1)) ?
                                    rtlMark :
                                    "");
        }
        // Text whose direction differs from the context gets an opening char chosen by isRtl plus
        // a closing char. Example: rtlInstance with abc gives isRtl false, so the result is
        // rtlMark, opening char, abc, closing char, rtlMark.
        if (isRtl != this.isRtlContext) {
            result.append(isRtl ? (char) 0x202B : (char) 0x202A);
            result.append(str);
            result.append((char) 0x202C);
        } else {
            result.append(str);
        }
        // The trailing mark is considered whatever flags holds, and it uses the exit direction
        // where the leading mark uses the entry direction.
        boolean isRtlExit = (isRtl ? TextDirectionHeuristics.RTL :
                TextDirectionHeuristics.LTR).isRtl(str, str.length());
        result.append((!this.isRtlContext && (isRtlExit || getExitDirection(str) == 1)) ? ltrMark :
                (this.isRtlContext && (!isRtlExit || getExitDirection(str) == -1)) ? rtlMark :
                        "");
        return result;
    }

    /**
     * 从文本开头扫描并返回其入口方向
     *
     * @return 从左到右返回 -1，从右到左返回 1，没有关键字符时返回 0
     */
    public static int getEntryDirection(CharSequence str) {
        // Phase one scans forward. A strong char at depth 0 returns at once, -1 for LTR and 1 for
        // RTL. At nonzero depth, the first char that is not boundary neutral stops the loop and
        // records that depth. Weak and neutral chars at depth 0 record 0, so they do not stop the
        // loop.
        BidiScanner sc = new BidiScanner(str);
        sc.index = 0;
        int embeddingLevel = 0;
        int embeddingLevelDir = 0;
        int firstNonEmptyEmbeddingLevel = 0;
        while (sc.index < sc.length && firstNonEmptyEmbeddingLevel == 0) {
            byte charDir;
            sc.lastChar = sc.text.charAt(sc.index);
            if (Character.isHighSurrogate(sc.lastChar)) {
                int codePoint = Character.codePointAt(sc.text, sc.index);
                sc.index += Character.charCount(codePoint);
                charDir = Character.getDirectionality(codePoint);
            } else {
                sc.index++;
                charDir = sc.lastChar < 0x700
                        ? BidiScanner.directionalityTable[sc.lastChar]
                        : Character.getDirectionality(sc.lastChar);
            }
            // embeddingLevelDir holds the direction of the latest push and is reset by a pop. A
            // nonzero value after the loop therefore means the first content sits directly inside
            // that push.
            switch (charDir) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    if (embeddingLevel == 0) {
                        return -1;
                    }
                    firstNonEmptyEmbeddingLevel = embeddingLevel;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                    firstNonEmptyEmbeddingLevel = embeddingLevel;
                    break;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    embeddingLevel++;
                    embeddingLevelDir = -1;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    embeddingLevel++;
                    embeddingLevelDir = 1;
                    break;

                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    embeddingLevel--;
                    embeddingLevelDir = 0;
                    break;

                case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                    break;
                default:
                    firstNonEmptyEmbeddingLevel = embeddingLevel;
                    break;
            }
        }
        // No content found, as with empty text or only neutrals at depth 0, gives 0.
        if (firstNonEmptyEmbeddingLevel == 0) {
            return 0;
        }
        if (embeddingLevelDir != 0) {
            return embeddingLevelDir;
        }
        // Otherwise the scan walks back from the stop point to find the push that opened the
        // content's level, and pops seen backward raise the depth. Example: RTL embedding, LTR
        // embedding, pop, then a. Phase one ends at depth 1 with dir 0. Going back, a is skipped
        // and the pop raises the depth to 2. The LTR push lowers it to 1, and the RTL push then
        // matches level 1 and returns 1.
        while (sc.index > 0) {
            switch (sc.previousDirectionality()) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                        return -1;
                    }
                    embeddingLevel--;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                        return 1;
                    }
                    embeddingLevel--;
                    break;
                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    embeddingLevel++;
                    break;
                default:
                    break;
            }
        }
        // This is reached when no push matches the level found in phase one.
        return 0;
    }

    /**
     * 从文本末尾扫描并返回其出口方向
     *
     * @return 从左到右返回 -1，从右到左返回 1，没有关键字符时返回 0
     */
    public static int getExitDirection(CharSequence str) {
        // Scans backward from the end, where a strong char at depth 0 returns at once. The first
        // non-neutral char at nonzero depth records that depth, and the push that closes it,
        // walked backward, returns its own direction. Pops seen backward enter a level, so they
        // raise the depth.
        BidiScanner sc = new BidiScanner(str);
        sc.index = sc.length;
        int embeddingLevel = 0;
        int lastNonEmptyEmbeddingLevel = 0;
        while (sc.index > 0) {
            // Example: a, RTL embedding, b, pop. The pop raises the depth to 1, b records level 1,
            // and the RTL push matches 1 and returns 1. Plain abc returns -1 at c.
            switch (sc.previousDirectionality()) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    if (embeddingLevel == 0) {
                        return -1;
                    }
                    if (lastNonEmptyEmbeddingLevel == 0) {
                        lastNonEmptyEmbeddingLevel = embeddingLevel;
                    }
                    break;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    // With nothing recorded and depth 0 this test also holds, so a push that is
                    // the last char returns its own direction.
                    if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                        return -1;
                    }
                    embeddingLevel--;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                    if (lastNonEmptyEmbeddingLevel == 0) {
                        lastNonEmptyEmbeddingLevel = embeddingLevel;
                    }
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                        return 1;
                    }
                    embeddingLevel--;
                    break;

                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    embeddingLevel++;
                    break;

                case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                    break;
                default:
                    if (lastNonEmptyEmbeddingLevel == 0) {
                        lastNonEmptyEmbeddingLevel = embeddingLevel;
                    }
                    break;
            }
        }
        // Empty text, or only neutral chars at depth 0, gives 0.
        return 0;
    }
}
