package com.brivario.cppdatawrappers;

/**
 * One friend as the game gets it. Gson writes the fields by name into the friends JSON list.
 */
public class FriendDataWrapper {
    private final String id;
    private final String name;
    private final String pictureUrl;

    public FriendDataWrapper(String id, String name, String pictureUrl) {
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }
}
