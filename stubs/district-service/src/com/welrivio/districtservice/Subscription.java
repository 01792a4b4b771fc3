// Stand-in for the school district web service (not the real service): what one registration id is subscribed to.
package com.welrivio.districtservice;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class Subscription {
    public final Set<Integer> schools;
    public final Set<String> topics;

    public Subscription(Set<Integer> schools, Set<String> topics) {
        this.schools = Collections.unmodifiableSet(new TreeSet<>(schools));
        this.topics = Collections.unmodifiableSet(new TreeSet<>(topics));
    }

    public Set<Integer> getSchools() { return schools; }

    public Set<String> getTopics() { return topics; }

    @Override
    public String toString() { return "schools=" + schools + " topics=" + topics; }
}
