/*
 * Names the SQLite table and columns for cached UF values. Currency inherits _ID from BaseColumns,
 * and CurrencyAppDbHelper and CurrencyApp's queries build their SQL from these constants.
 */
package com.bellavo.calculadorauf;

import android.provider.BaseColumns;

public final class CurrencyAppContract {
    public CurrencyAppContract() {}

    public static abstract class Currency implements BaseColumns {
        public static final String TABLE_NAME = "uf";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_VALUE = "value";
        public static final String COLUMN_NAME_CREATED = "created";
    }

}
