package ads.ui;

/**
 * One report for EventReporter. Callers set only the fields their subtype sends; the others keep
 * 0 or null, and a null string is left out of the query.
 */
public final class ReportInfo {
    // AI chat: 1 open, 2 close; debug tool: 11 basic info, 12 status group
    public long enterTime;
    public long quitTime;
    // AI chat: 3 question, 4 feedback
    public String question;
    public int status;
    public int feedback;
    public String feedbackReason;
    // debug tool: 12 to 16
    public int clickId;
    public String reason;
    public long startTime;
    public long endTime;
    public String name;
    public int success;
    public String prod;
    public String template;
    public String component;
    public String act;
    public String material;
    public String orientation;
}
