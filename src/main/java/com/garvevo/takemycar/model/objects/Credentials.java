package com.garvevo.takemycar.model.objects;

/**
 * The email and password that Login stores after a successful sign in.
 */
public class Credentials {

    private String user;
    private String pass;

    public String getPass() {
        return pass;
    }

    public String getUser() {
        return user;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
