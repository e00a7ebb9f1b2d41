/*
 * Supplies the list of summary configurations as a DataSource.
 */
package app.config;

import java.util.List;

import data.DataSource;

public interface SummaryListProvider {
    DataSource<List<SummaryConfig>> getSummaryItems();
}
