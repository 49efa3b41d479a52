/*
 * Holds a person record as nested objects; user name and real name each wrap a single _content
 * string.
 */
package com.braromex.weather.thoitiet.model;

public class PersonResult {
    public Person person;

    public class UserName
    {
        public String _content;
    }

    public class Person
    {
        public UserName username;
        public RealName realname;
    }
    public class RealName
    {
        public String _content;
    }
}
