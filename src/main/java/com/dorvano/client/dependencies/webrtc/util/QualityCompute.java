/*
 * Accumulates pairs of a bandwidth-estimate percentage and a level label in insertion order. The
 * list starts empty on construction, and addStat appends without any limit or deduplication.
 */
package com.dorvano.client.dependencies.webrtc.util;

import java.util.ArrayList;
import java.util.List;

public class QualityCompute {
    private List<Stat> series;

    public QualityCompute() {
        reset();
    }

    private void reset() {
        series = new ArrayList<Stat>();
    }
    public void addStat(double bwePerc, String level) {
        Stat stat = new Stat(bwePerc, level);
        series.add(stat);
    }

    public static class Stat {
        private double bwePerc;
        private String level;

        public Stat(double bwePerc, String level) {
            this.bwePerc = bwePerc;
            this.level = level;
        }
    }

}
