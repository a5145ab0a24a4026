/*
 * Holds the SQL text UserService binds to find a user through HomePerson by account and person
 * number.
 */
package com.teltazo.sqlite.service;

public interface UserSql {
    String get_user_by_person =
            "SELECT a.*\n" +
                    "FROM FcpUser a, HomePerson b\n" +
                    "WHERE a.userId = b.userId\n" +
                    " \tAND b.homeAcctNo =? \n" +
                    " \tAND b.personNo =? \n";
}
