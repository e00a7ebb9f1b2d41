/*
 * Splits a string at commas into a thread-safe list of pieces.
 */
package app.util.list;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommaSeparatedList {
   public final CopyOnWriteArrayList items = new CopyOnWriteArrayList();

   public CommaSeparatedList(final String value) {
      this.items.clear();
      // TextUtils.split gives an empty array for "" and keeps empty pieces, so "a,,b" adds three
      // items.
      List parts = java.util.Arrays.asList(TextUtils.split(value, ","));
      this.items.addAll(parts);
   }
}
