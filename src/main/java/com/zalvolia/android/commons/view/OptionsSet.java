/*
 * Serializable, ordered collection of Option rows built by chaining add calls.
 */
package com.zalvolia.android.commons.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OptionsSet implements Serializable {
    List<Option> options = new ArrayList<Option>();

    public OptionsSet() {

    }

    public OptionsSet add(final Option option) {
        options.add(option);
        return this;
    }


    /**
     * Returns the live list, so changes made through it change this set.
     */
    public List<Option> getOptions() {
        return options;
    }
}
