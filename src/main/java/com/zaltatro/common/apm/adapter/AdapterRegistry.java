/*
 * Maps each event type code to the adapter classes that ApmTranslator instantiates and runs, in
 * array order, to build the report for that type. The table is filled once in the constructor and
 * read through getAdapters.
 */
package com.zaltatro.common.apm.adapter;

import java.util.HashMap;
import java.util.Map;

public class AdapterRegistry {
    /**
     * Keyed by type code; the value array is the adapter chain for that code, and several codes
     * share one adapter class.
     */
    Map<String, Class<? extends BaseApmAdapter>[]> adapters = new HashMap<>();

    public AdapterRegistry() {
        register("90000", TotalTimeAdapter.class);

        register("40002", BusinessDataAdapter.class);

        register("40201", BusinessDataAdapter.class);

        register("42121", CostTimeAdapter.class);

        register("40107", StateAdapter.class);

        register("42212", ElapsedAdapter.class);

        register("40027", DataTimeAdapter.class);

        register("40028", DataTimeAdapter.class);

        register("40029", DataTimeAdapter.class);

        register("41035", ErrorStateAdapter.class);

        register("40000", PlainDataAdapter.class);

        register("40007", PlainDataAdapter.class);

        register("60000", TimingSummaryAdapter.class);

        register("40006", BusinessDataAdapter.class);

        register("40017", BusinessDataAdapter.class);

        register("40019", BusinessDataAdapter.class);

        register("40026", DurationAdapter.class);

        register("42124", IntervalAdapter.class);

        register("41036", SpanAdapter.class);

        register("40119", BusinessDataAdapter.class);

        register("40120", BusinessDataAdapter.class);

        register("40103", LoadTimeAdapter.class);

        register("40117", DelayAdapter.class);

        register("40118", DelayAdapter.class);

    }

    /**
     * Returns the field itself, so a caller's changes affect later lookups.
     */
    public Map<String, Class<? extends BaseApmAdapter>[]> getAdapters() {
        return adapters;
    }

    /**
     * The varargs become the chain array; registering a type again replaces its earlier chain.
     */
    private void register(String type, Class<? extends BaseApmAdapter>... args) {
        adapters.put(type, args);
    }
}
