// Stand-in for the Paper API (com.destroystokyo.paper.profile.PlayerProfile): a profile and its
// properties, such as the "textures" of a head.
package com.destroystokyo.paper.profile;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PlayerProfile {
    private final UUID id;
    private final String name;
    private final Set<ProfileProperty> properties = new HashSet<>();

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public void setProperty(ProfileProperty property) {
        properties.removeIf(p -> p.getName().equals(property.getName()));
        properties.add(property);
    }
}
