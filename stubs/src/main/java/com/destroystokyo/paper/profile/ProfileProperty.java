// Stand-in for the Paper API (com.destroystokyo.paper.profile.ProfileProperty).
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value) {
    public String getName() { return name; }
}
