/*
 * Holds one report entry as seven strings that are set in the constructor and read back through
 * getters only.
 */
package database;

public class ReportPOJO {
    /**
     * Values are stored exactly as given, including null. Nothing is parsed, so hours and minutes
     * stay as text.
     */
    String id, hours, minutes,placements,videos,visits, studies;

    public ReportPOJO(String id, String hours, String minutes, String placements, String videos, String visits, String studies) {
        this.id = id;
        this.hours = hours;
        this.minutes = minutes;
        this.placements = placements;
        this.videos = videos;
        this.visits = visits;
        this.studies = studies;
    }

    public String getHours() {
        return hours;
    }

    public String getId() {
        return id;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getPlacements() {
        return placements;
    }

    public String getVideos() {
        return videos;
    }

    public String getVisits() {
        return visits;
    }

    public String getStudies() {
        return studies;
    }
}
