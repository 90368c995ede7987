package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A trip, filled by TripApiClient from the trip JSON. The accessor names do not follow the JSON
 * keys; each field below is named after the key it holds, and the accessors that read it are
 * grouped with it.
 */
public class Itinerary {
    private int id;
    private String name;
    private String chatRoom;
    private ArrayList<Tag> travelTypes = new ArrayList<>();
    private int status;
    private String planStartTime;
    private String planEndTime;
    private String startTime;
    /** Empty until an ended trip's end_time is read, so a running trip's duration parses as none. */
    private String endTime = "";
    private ArrayList<Zone> destinations;
    private int budget;
    private String description;
    private float rate;
    private String tags;
    private boolean favorite;
    private boolean owner;
    private int userId;
    private ArrayList<Assignment> members;
    private int favId;
    private boolean selected;

    // id
    public int getId() {
        return id;
    }

    public int getIndex() {
        return id;
    }

    public void setIndex(int id) {
        this.id = id;
    }

    // name
    public String getTitle() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    // chat_room.uuid
    public String getRoomId() {
        return chatRoom;
    }

    public void setCurrency(String chatRoom) {
        this.chatRoom = chatRoom;
    }

    // travel_type
    public List<Tag> getStops() {
        return travelTypes;
    }

    public List<Tag> getTravelTypes() {
        return travelTypes;
    }

    public void addStops(ArrayList<Tag> types) {
        travelTypes.addAll(types);
    }

    // status: 1 planned, 0 running, 2 ended
    public int getCapacity() {
        return status;
    }

    public int getState() {
        return status;
    }

    public void setCapacity(int status) {
        this.status = status;
    }

    // plan_start_time
    public String getCode() {
        return planStartTime;
    }

    public String getStartDate() {
        return planStartTime;
    }

    public void setCode(String planStartTime) {
        this.planStartTime = planStartTime;
    }

    // plan_end_time
    public String getLabel() {
        return planEndTime;
    }

    public String getEndDate() {
        return planEndTime;
    }

    public void setLabel(String planEndTime) {
        this.planEndTime = planEndTime;
    }

    // start_time
    public String getNotes() {
        return startTime;
    }

    public void setNotes(String startTime) {
        this.startTime = startTime;
    }

    // end_time
    public String getRegion() {
        return endTime;
    }

    public void setRegion(String endTime) {
        this.endTime = endTime;
    }

    // destinations
    public List<Zone> getLegs() {
        return destinations;
    }

    public List<Zone> getRoutes() {
        return destinations;
    }

    public List<Zone> getPlaces() {
        return destinations;
    }

    public List<Zone> getDestinations() {
        return destinations;
    }

    public void setLegs(ArrayList<Zone> destinations) {
        this.destinations = destinations;
    }

    public void setRoutes(ArrayList<Zone> destinations) {
        this.destinations = destinations;
    }

    // budget
    public long getTimestamp() {
        return budget;
    }

    public long getBudget() {
        return budget;
    }

    public void setTimestamp(int budget) {
        this.budget = budget;
    }

    // description
    public String getOwner() {
        return description;
    }

    public String getDescription() {
        return description;
    }

    public void setOwner(String description) {
        this.description = description;
    }

    // rate
    public float getPrice() {
        return rate;
    }

    public void setPrice(float rate) {
        this.rate = rate;
    }

    // tags, a comma-joined text
    public String getCategory() {
        return tags;
    }

    public String getTags() {
        return tags;
    }

    public void setCategory(String tags) {
        this.tags = tags;
    }

    // is_favorite
    public boolean isOpen() {
        return favorite;
    }

    public void setOpen(boolean favorite) {
        this.favorite = favorite;
    }

    // is_owner, or the signed-in user is an owning member
    public boolean isExpress() {
        return owner;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setExpress(boolean owner) {
        this.owner = owner;
    }

    // the signed-in user's id when they own the trip
    public int getDuration() {
        return userId;
    }

    public void setDuration(int userId) {
        this.userId = userId;
    }

    // travel_detail
    public ArrayList<Assignment> getAssignments() {
        return members;
    }

    public List<Assignment> getMembers() {
        return members;
    }

    public void setAssignments(ArrayList<Assignment> members) {
        this.members = members;
    }

    // the favourite entry's id, kept by the favourites list
    public int getCount() {
        return favId;
    }

    public void setCount(int favId) {
        this.favId = favId;
    }

    // picked in the trip list's selection mode
    public boolean isSelected() {
        return selected;
    }

    public boolean isArchived() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A trip member (one travel_detail entry). It goes through Gson between screens, so the
     * fields carry the server keys: id is the member id, member the user.
     */
    public static class Assignment {
        private int id = -1;
        private boolean is_owner;
        private Verdict status;
        private Profile member;

        public int getId() {
            return id;
        }

        public int getPosition() {
            return id;
        }

        public int getMemberId() {
            return id;
        }

        public void setPosition(int id) {
            this.id = id;
        }

        public boolean isConfirmed() {
            return is_owner;
        }

        public boolean isOwner() {
            return is_owner;
        }

        public void setConfirmed(boolean isOwner) {
            this.is_owner = isOwner;
        }

        public Verdict getDecision() {
            return status;
        }

        public Verdict getVerdict() {
            return status;
        }

        public void setDecision(Verdict status) {
            this.status = status;
        }

        public Profile getProfile() {
            return member;
        }

        public Profile getUser() {
            return member;
        }

        public void setProfile(Profile member) {
            this.member = member;
        }

        public void setUser(Profile member) {
            this.member = member;
        }

        /**
         * A member's answer to the trip invitation.
         */
        public enum Verdict {
            pending, accept, reject
        }
    }
}
