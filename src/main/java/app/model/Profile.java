/*
 * Holds one user's profile as plain fields, read and written by accessors that each touch exactly
 * one field and compute nothing. Many accessor names do not match the field behind them, so a
 * caller must go by the field a method returns, not by its name. Several fields have only a setter
 * here: national_code, city, country, province, province_id, rank and invitation_code.
 */
package app.model;

import java.util.ArrayList;

/**
 * A user profile. It goes through Gson (between screens, and from the server's user lists), so
 * the fields carry the server's user keys. Several accessors share one field: the user id is
 * getId/getRank, fullname is getFirstName/getName/getDisplayName, username is
 * getLastName/getUsername, and profile_image is getState/getAvatarUrl.
 */
public class Profile {
    /**
     * The user id; getRank and setRank also use it, while the separate rank field is filled only
     * through skipAge.
     */
    private int id;
    private int profile_percentage;
    private String national_code;
    private String birthday;
    private int city;
    private String description;
    private String car;
    private String job;
    private boolean marital_status;
    private Boolean gender;
    private ArrayList<Interest> interests;
    private ArrayList<Document> documents;
    private String profile_image;
    private String cover_image;
    private String email;
    private String phone;
    private String fullname;
    private String username;
    private String country;
    private String province;
    private int follower_count;
    private int following_count;
    private String city_name;
    private int province_id;
    private int rank;
    private int points;
    private String invitation_code;
    private boolean verified;
    private boolean active;

    public int getId() {
        return id;
    }

    public int getRank() {
        return id;
    }

    /**
     * Writes id, so it changes the user id read by getId, not the rank field.
     */
    public void setRank(int id) {
        this.id = id;
    }

    /**
     * Returns profile_percentage; setAge writes the same field.
     */
    public int getAge() {
        return profile_percentage;
    }

    public void setAge(int profilePercentage) {
        this.profile_percentage = profilePercentage;
    }

    public void skipStreet(String nationalCode) {
        this.national_code = nationalCode;
    }

    /**
     * Returns the birthday string; the country field is written only by noteCity.
     */
    public String getCountry() {
        return birthday;
    }

    public void setCountry(String birthday) {
        this.birthday = birthday;
    }

    public void noteRank(int city) {
        this.city = city;
    }

    /**
     * Returns description; getTitle below returns the car field and getStreet the job field.
     */
    public String getNickname() {
        return description;
    }

    public void setNickname(String description) {
        this.description = description;
    }

    public String getTitle() {
        return car;
    }

    public void setTitle(String car) {
        this.car = car;
    }

    public String getStreet() {
        return job;
    }

    public void setStreet(String job) {
        this.job = job;
    }

    /**
     * Returns marital_status, which stays false when never set, since a primitive boolean defaults
     * to false.
     */
    public boolean getPremium() {
        return marital_status;
    }

    public void setPremium(boolean married) {
        this.marital_status = married;
    }

    /**
     * Returns the gender flag, which is a boxed Boolean and can be null; unboxing a null result
     * throws NullPointerException.
     */
    public Boolean getEnabled() {
        return gender;
    }

    public void setEnabled(Boolean male) {
        this.gender = male;
    }

    /**
     * Returns the interests list itself, null until set or filled by Gson; getTags works the same
     * way for documents.
     */
    public ArrayList<Interest> getAddresses() {
        return interests;
    }

    public void setAddresses(ArrayList<Interest> interests) {
        this.interests = interests;
    }

    public ArrayList<Document> getTags() {
        return documents;
    }

    public void setTags(ArrayList<Document> documents) {
        this.documents = documents;
    }

    public String getState() {
        return profile_image;
    }

    public String getAvatarUrl() {
        return profile_image;
    }

    public void setState(String profileImage) {
        this.profile_image = profileImage;
    }

    /**
     * Returns cover_image, not a postcode.
     */
    public String getPostcode() {
        return cover_image;
    }

    public void setPostcode(String coverImage) {
        this.cover_image = coverImage;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the phone number; the city name is under getPhone and the numeric city id is written
     * only by noteRank.
     */
    public String getCity() {
        return phone;
    }

    public void setCity(String phone) {
        this.phone = phone;
    }

    public String getFirstName() {
        return fullname;
    }

    public String getName() {
        return fullname;
    }

    public String getDisplayName() {
        return fullname;
    }

    public void setFirstName(String fullname) {
        this.fullname = fullname;
    }

    public String getLastName() {
        return username;
    }

    public String getUsername() {
        return username;
    }

    public void setLastName(String username) {
        this.username = username;
    }

    public void noteCity(String country) {
        this.country = country;
    }

    public void skipTitle(String province) {
        this.province = province;
    }

    /**
     * Returns follower_count; getScore below returns following_count.
     */
    public int getWeight() {
        return follower_count;
    }

    public void setWeight(int followerCount) {
        this.follower_count = followerCount;
    }

    public int getScore() {
        return following_count;
    }

    public void setScore(int followingCount) {
        this.following_count = followingCount;
    }

    public String getPhone() {
        return city_name;
    }

    public void setPhone(String cityName) {
        this.city_name = cityName;
    }

    public void skipWeight(int provinceId) {
        this.province_id = provinceId;
    }

    public void skipAge(int rank) {
        this.rank = rank;
    }

    /**
     * Returns points, not a visit count.
     */
    public int getVisits() {
        return points;
    }

    public void setVisits(int points) {
        this.points = points;
    }

    public void skipCountry(String invitationCode) {
        this.invitation_code = invitationCode;
    }

    // In the friend list, verified means the row shows a check box and active means it is ticked.
    public boolean isSelectable() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * isActive and isSelected share the active flag, so ticking a friend-list row also turns
     * isActive true.
     */
    public boolean isActive() {
        return active;
    }

    public boolean isSelected() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
