/*
 * Holds the seven string parameters passed to RetInterface.third_project by ThirdProjectPresenter.
 * Every field is set once in the constructor, and the class has no getters.
 */
package th.or.galrilix.royaljitarsa.retrofit2.request;

public class ThirdProjectRequest {

    private String keyword;
    private String province;
    private String category_id;
    /**
     * limit and offset are kept as strings, with no parsing or range check here.
     */
    private String limit;
    private String offset;
    private String date;
    private String calendar;

    public ThirdProjectRequest(String keyword, String province, String category_id, String limit, String offset, String date, String calendar) {
        this.keyword = keyword;
        this.province = province;
        this.category_id = category_id;
        this.limit = limit;
        this.offset = offset;
        this.date = date;
        this.calendar = calendar;
    }
}
