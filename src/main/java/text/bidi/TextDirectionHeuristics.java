/*
 * Decides whether text is right-to-left. Each TextDirectionHeuristicImpl pairs an optional
 * FirstStrongEstimator with a default. LTR and RTL have no estimator and always answer their
 * default, while FIRST_STRONG_LTR and FIRST_STRONG_RTL follow the first strong char and fall back
 * to false or true. TextDirectionHeuristicBase.isRtl checks its arguments, then maps the
 * estimator's result to a boolean.
 */
package text.bidi;

public final class TextDirectionHeuristics {
    public static final TextDirectionHeuristicImpl LTR =
            new TextDirectionHeuristicImpl(null, false);

    public static final TextDirectionHeuristicImpl RTL =
            new TextDirectionHeuristicImpl(null, true);

    /**
     * 基于第一个强方向代码点的 {@code TextDirectionHeuristic}
     */
    public static final TextDirectionHeuristicImpl FIRST_STRONG_LTR =
            new TextDirectionHeuristicImpl(
                    FirstStrongEstimator.INSTANCE, false);

    public static final TextDirectionHeuristicImpl FIRST_STRONG_RTL =
            new TextDirectionHeuristicImpl(
                    FirstStrongEstimator.INSTANCE, true);

    public static final class TextDirectionHeuristicImpl extends TextDirectionHeuristicBase {
        public final boolean defaultRtl;

        public TextDirectionHeuristicImpl(FirstStrongEstimator estimator, boolean defaultRtl) {
            super(estimator);
            this.defaultRtl = defaultRtl;
        }

        @Override
        public final boolean isDefaultRtl() {
            return defaultRtl;
        }
    }

    public interface DirectionEstimator {
        int estimate(CharSequence str, int len);
    }

    public abstract static class TextDirectionHeuristicBase
            implements TextDirectionHeuristic {
        public final DirectionEstimator estimator;

        public TextDirectionHeuristicBase(FirstStrongEstimator estimator) {
            this.estimator = estimator;
        }

        public final boolean isRtl(CharSequence str, int len) {
            // len must lie within 0..str.length(), and only the first len chars are examined. len
            // 0 therefore always yields the default.
            if (str == null || len < 0 || str.length() - len < 0) {
                throw new IllegalArgumentException();
            }
            if (estimator == null) {
                return isDefaultRtl();
            }
            int result = estimator.estimate(str, len);
            // 0 表示从右到左，1 表示从左到右，其余为未知
            switch (result) {
                case 0:
                    return true;
                case 1:
                    return false;
                default:
                    return isDefaultRtl();
            }
        }

        public abstract boolean isDefaultRtl();
    }

    /**
     * 估计第一个强方向字符
     */
    public static final class FirstStrongEstimator implements DirectionEstimator {

        public static final FirstStrongEstimator INSTANCE = new FirstStrongEstimator();

        @Override
        public final int estimate(CharSequence str, int len) {
            // The value 2 means no strong char has been seen yet, and the loop stops at the first
            // char that sets 0 or 1. Embedding and override chars count as strong here. Chars are
            // read one at a time, so a supplementary code point is judged by its surrogate chars.
            // Example: 12 ab passes the digits and the space, then a sets 1, so
            // FIRST_STRONG_LTR.isRtl returns false. An all-space string stays at 2 and gets the
            // default.
            int result = 2;
            for (int i = 0; i < len && result == 2; i++) {
                byte directionality = Character.getDirectionality(str.charAt(i));
                switch (directionality) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        result = 1;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        result = 0;
                        break;
                    default:
                        result = 2;
                        break;
                }
            }
            return result;
        }
    }
}
