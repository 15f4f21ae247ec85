/*
 * Gson model of the friend calls' reply: BaseResponse's status and message plus the members in
 * data.
 */
package th.or.galrilix.royaljitarsa.retrofit2.response;

import java.util.List;

/**
 * The answer of search_friend, add_friend and accept_friend. data lists the members found; it is
 * null when the server sends none.
 */
public class BaseFriendResponse extends BaseResponse {

    private List<Friend> data;

    public List<Friend> getData() {
        return data;
    }

    /**
     * One member as the friend lists send it. status is the relation seen from the asking member:
     * 1 can add, 2 request sent, 3 waiting for my accept, 4 friends.
     */
    public static class Friend {
        /**
         * Field names equal the JSON keys, because Gson maps by field name and no annotations
         * rename them. Renaming a field stops that key from being read.
         */
        private String member_id;
        private String email;
        private String phone_number;
        private String full_name;
        private String display_name;
        private String profile_image;
        /**
         * A missing status reads 0, which matches none of the four relation codes.
         */
        private int status;

        public String getMemberID() {
            return member_id;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoneNumber() {
            return phone_number;
        }

        public String getFullName() {
            return full_name;
        }

        public String getDisplayName() {
            return display_name;
        }

        public String getProfileImage() {
            return profile_image;
        }

        public int getStatus() {
            return status;
        }
    }
}
