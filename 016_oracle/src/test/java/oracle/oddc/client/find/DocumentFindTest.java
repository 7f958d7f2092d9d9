/*
 * Runs the find bar against a three-document batch with hand-set field values and a small
 * FindModel whose previous and next both step one DocumentFieldIterator. Each search starts with
 * fireFindNext after checkCriteriaChange. Every result, whether a match or none, reaches the
 * listener as a FindEvent, collected in order and read by position in the assertions.
 */
package oracle.oddc.client.find;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.DocumentFieldIterator;
import oracle.oddc.client.data.DocumentFieldResult;
import oracle.oddc.client.data.TestBatch;
import oracle.oddc.client.documentfind.DocumentFindToolBar;

/** The document find bar walks the batch's documents and fields from the active field, as the edit form sets it up. */
class DocumentFindTest {

    @Test
    void findsTextAndBlankRequiredFieldsInTheBatch() {
        CaptureBatch batch = TestBatch.create(1, 1, 1);
        for (CaptureDocument document : batch.getDocuments()) {
            // Every AMOUNT is filled first so that only the one cleared below counts as a blank
            // required field.
            document.getFields().get("AMOUNT").setValue("5");
        }
        CaptureDocument first = batch.getDocuments().get(0);
        batch.getDocuments().get(1).getFields().get("NAME").setValue("Invoice Smith");
        batch.getDocuments().get(2).getFields().get("AMOUNT").setValue("");

        DocumentFindToolBar<DocumentFieldResult> bar = new DocumentFindToolBar<DocumentFieldResult>(0);
        bar.setModel(new FindModel<DocumentFieldResult>() {
            private DocumentFieldIterator fields;

            public void beginFind(boolean forward, boolean criteriaChanged) {
                // from the active field, which itself is not searched first
                fields = new DocumentFieldIterator(first, first.getFields().get("NAME"), true, forward);
                fields.next();
            }

            public DocumentFieldResult getPrevious() {
                // Both directions step the same iterator; its direction is fixed when beginFind
                // creates it.
                return getNext();
            }

            public DocumentFieldResult getNext() {
                return fields.hasNext() ? fields.next() : null;
            }
        });
        List<FindEvent<DocumentFieldResult>> found = new ArrayList<FindEvent<DocumentFieldResult>>();
        bar.addFindListener(new FindListener<DocumentFieldResult>() {
            public void foundMatch(FindEvent<DocumentFieldResult> event) {
                found.add(event);
            }

            public void beginFind(FindEvent<DocumentFieldResult> event) {
            }
        });

        bar.setFindText("smith");
        bar.fireFindNext(bar.checkCriteriaChange());
        // The lower-case search text is expected to find the capitalised value in document 1, and
        // the event carries the text that was searched for.
        assertSame(batch.getDocuments().get(1), found.get(0).getData().getDocument());
        assertEquals("smith", found.get(0).getText());

        // text found nowhere; blank required fields count only when that option is on
        bar.setFindText("zzz");
        bar.fireFindNext(bar.checkCriteriaChange());
        // A search with no match still reaches the listener, as an event whose data is null.
        assertNull(found.get(1).getData());
        bar.getMatchers().get("WEC_RequiredFieldEmptyMatcher").getOptions()[0].setValue(Boolean.TRUE);
        bar.fireFindNext(bar.checkCriteriaChange());
        // With the blank-required option on, document 2's AMOUNT is found even though the text
        // matches nothing; NAME is blank in other documents but is not required.
        assertSame(batch.getDocuments().get(2), found.get(2).getData().getDocument());
        assertEquals("AMOUNT", found.get(2).getData().getField().getFieldName());
    }
}
