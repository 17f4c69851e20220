package ru.lorrolix.eyoilandgas.data;

/**
 * Server reply to a log-in (by e-mail or through a social network): the session and the profile.
 */
public class Auth {
    public String session;

    public Profile profile;
}
