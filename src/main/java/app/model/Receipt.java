package app.model;

/**
 * A settlement line (server keys from_fullname, to_fullname, sum): the first owes the sum to the
 * second, shown as name and buyer.
 */
public class Receipt {
    private String fromFullname;
    private String toFullname;
    private int sum;

    public String getFromFullname() {
        return fromFullname;
    }

    public String getName() {
        return fromFullname;
    }

    public void setFromFullname(String fromFullname) {
        this.fromFullname = fromFullname;
    }

    public String getToFullname() {
        return toFullname;
    }

    public String getBuyer() {
        return toFullname;
    }

    public void setToFullname(String toFullname) {
        this.toFullname = toFullname;
    }

    public int getSum() {
        return sum;
    }

    public int getExpense() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
