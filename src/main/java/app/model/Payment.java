package app.model;

/**
 * A trip cost (server keys id, title, member_name, sum, image). The title is read as the item,
 * the member name as the name, the sum as the amount or expense, the id as the attempts and the
 * image as the file or provider.
 */
public class Payment {
    private int id;
    private String title;
    private String memberName;
    private long sum;
    private String image;

    public int getAttempts() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItem() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public double getAmount() {
        return sum;
    }

    public long getExpense() {
        return sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public String getFile() {
        return image;
    }

    public String getProvider() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
