package model;

/**
 * A candidate shown on a card. ChatActivity reads its Gson JSON with the keys "fullname" and
 * "heartsnumber", so the field names are part of the saved form.
 */
public class SnapUser {
    private String id;
    private String fullname;
    private String email;
    private String description;
    private String photo;
    private String age;
    private String lastSeen;
    private int heartsnumber;
    private String sex;
    private String language;

    public SnapUser(String id, String fullname, String email, String description, String photo, String age,
                    String lastSeen, int heartsnumber, String sex, String language) {
        this.id = id;
        this.fullname = fullname;
        this.email = email;
        this.description = description;
        this.photo = photo;
        this.age = age;
        this.lastSeen = lastSeen;
        this.heartsnumber = heartsnumber;
        this.sex = sex;
        this.language = language;
    }

    public String getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getLanguage() {
        return language;
    }
}
