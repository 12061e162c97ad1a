/*
 * An immutable pair of the id a caller gave and the matching User. Both are set once in the
 * constructor, and the id is kept even when the user is null.
 */
package com.assaabloy.shared.dsr.model.dto;

import com.assaabloy.shared.dsr.model.internal.User;

/**
 * A user id as a caller sends it for a bulk add, with the user it names (null when the id names
 * no user).
 */
public class UserDto {

    private final String id;

    private final User user;

    public UserDto(String id, User user) {
        this.id = id;
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }
}
