/*
 * Pairs a document with one of its fields, as DocumentFieldIterator returns them; only the package
 * and subclasses can use the setters.
 */
package oracle.oddc.client.data;

public class DocumentFieldResult {
	private CaptureDocument document;
	private CaptureField field;

	DocumentFieldResult(CaptureDocument document, CaptureField field) {
		this.document = document;
		this.field = field;
	}
	
	public CaptureDocument getDocument() {
		return document;
	}
	
	public CaptureField getField() {
		return field;
	}
	
	protected void setDocument(CaptureDocument document) {
		this.document = document;
	}
	
	protected void setField(CaptureField field) {
		this.field = field;
	}

	@Override
	public String toString() {
		// Renders as "document title: field name".
		return this.getDocument().getTitle() + ": " +
			   this.getField().getFieldName();
	}

}
