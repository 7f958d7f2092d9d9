/*
 * One source a driver offers for capture, such as a scanner or the file import source. The
 * engine and its callers key sources by id; drivers may override the getters to answer from the
 * device they wrap.
 */
package ice.core;

public class ImageCaptureSource {
    private String sourceId;
    private String sourceName;
    private String sourceDesc;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }
}
