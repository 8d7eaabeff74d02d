/*
 * Holds one news entry's text fields, each null until set. The accessor names are irregular
 * (get_details, getdate, get_share_link) and must be called as written.
 */
package custom_list_view;

public class NewsItem {
    private String headline, details, reporterName, date, share_link;

    public String getHeadline() { return headline; }
    public void setHeadline(String headline) { this.headline = headline; }
    public String get_details() { return details; }
    public void set_details(String details) { this.details = details; }
    public String getReporterName() { return reporterName; }
    public void setReporterName(String reporterName) { this.reporterName = reporterName; }
    public String getdate() { return date; }
    public void setdate(String date) { this.date = date; }
    public String get_share_link() { return share_link; }
    public void set_share_link(String share_link) { this.share_link = share_link; }
}
