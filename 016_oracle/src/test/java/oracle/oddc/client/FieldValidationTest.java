package oracle.oddc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.fieldedit.FieldEdit;
import oracle.fieldedit.FieldEvent;
import oracle.fieldedit.field.BigIntegerField;
import oracle.fieldedit.field.DataField;
import oracle.fieldedit.field.DateField;
import oracle.fieldedit.field.PicklistField;
import oracle.fieldedit.field.TextField;
import oracle.fieldedit.field.picklist.DefaultPicklistEntry;
import oracle.oddc.client.data.CaptureDataType;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.data.TestBatch;

/** Leaving an index field checks it against its definition; only a valid value reaches the document, in its stored form. */
class FieldValidationTest {
    @TempDir
    File userData;

    @Test
    void fieldExitValidatesAndStoresValues() throws Exception {
        // the form is built and used on the event thread, as the host does
        SwingUtilities.invokeAndWait(this::validateOnEventThread);
    }

    private void validateOnEventThread() {
        System.setProperty("oracle.odc.client_user_data_location", userData.getPath());
        System.setProperty("rmc.preferences", new File(userData, "prefs.properties").getPath());
        CaptureBatch batch = TestBatch.create(1);
        CaptureStateManager.initialize();
        BatchEditForm form = new BatchEditForm(new FormManagerPanel());
        CaptureDocument document = batch.getDocuments().get(0);
        CaptureStateManager.setActiveDocumentType(document.getDocumentType());
        CaptureStateManager.setActiveDocument(document);
        FieldDefinition name = document.getDocumentType().getFieldDefinitions().get("NAME");
        name.setValidationExpression("[A-Z][a-z]+");
        FieldDefinition amount = document.getDocumentType().getFieldDefinitions().get("AMOUNT");
        amount.setMinValue(1);
        amount.setMaxValue(10);

        assertFalse(exit(form, new TextField("NAME"), "smith"));
        assertTrue(exit(form, new TextField("NAME"), "Smith"));
        assertEquals("Smith", document.getFields().get("NAME").getValue());

        assertFalse(exit(form, new BigIntegerField("AMOUNT"), BigInteger.valueOf(11)));
        assertEquals("", document.getFields().get("AMOUNT").getValue());
        assertTrue(exit(form, new BigIntegerField("AMOUNT"), BigInteger.TEN));
        assertEquals("10", document.getFields().get("AMOUNT").getValue());

        // dates are stored as UTC text
        document.getDocumentType().getFieldDefinitions().put("NAME", name);
        assertTrue(exit(form, new DateField("NAME"), new Date(0)));
        assertEquals("1970-01-01T00:00:00Z", document.getFields().get("NAME").getValue());

        // a number typed into a float pick-list must be a number up to its end
        amount.setDataType(CaptureDataType.FLOAT);
        assertFalse(exit(form, new PicklistField("AMOUNT"), new DefaultPicklistEntry("5abc", "5abc")));
        assertTrue(exit(form, new PicklistField("AMOUNT"), new DefaultPicklistEntry("5", "5")));
    }

    /** Leaves the field with the value; true when the form let the focus go. */
    private static boolean exit(BatchEditForm form, DataField field, Object value) {
        field.setValue(value);
        FieldEvent event = new FieldEvent(new FieldEdit(), field);
        form.fieldExit(event);
        return !event.getCancel();
    }
}
