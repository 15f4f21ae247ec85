/*
 * Gson model of the project list reply, with its own status fields rather than BaseResponse's
 * envelope.
 */
package th.or.galrilix.royaljitarsa.retrofit2.response;

import java.util.List;

/**
 * The answer of third_project: status 200 with the projects in content, otherwise status_detail
 * tells why. Only the keys a project list shows are kept; Gson skips the rest.
 */
public class ThirdProjectResponse {

    private int status;
    private String status_detail;
    /**
     * Null when the reply has no "content" key, so a caller must check it before iterating.
     */
    private List<Project> content;

    public int getStatus() {
        return status;
    }

    public String getStatusDetail() {
        return status_detail;
    }

    public List<Project> getContent() {
        return content;
    }

    public static class Project {
        /**
         * Missing numeric keys read 0, so an id of 0 means the server sent none.
         */
        private int id;
        private String title;
        private int category_id;
        /**
         * Kept as the server's text; nothing here parses the date.
         */
        private String project_date;
        private String place;
        private String short_description;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getCategoryID() {
            return category_id;
        }

        public String getProjectDate() {
            return project_date;
        }

        public String getPlace() {
            return place;
        }

        public String getShortDescription() {
            return short_description;
        }
    }
}
