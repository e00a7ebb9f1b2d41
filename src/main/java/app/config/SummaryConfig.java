/*
 * Holds three string summary switches, ordered by OrderIndex 1 to 3 and empty by default.
 */
package app.config;

import annotations.OrderIndex;

public final class SummaryConfig {

    @OrderIndex(index = 1)
    public String isOpenThirdSummary = "";

    @OrderIndex(index = 2)
    public String isOpenQQSummary = "";

    @OrderIndex(index = 3)
    public String isOpenWeChatSummary = "";
}
