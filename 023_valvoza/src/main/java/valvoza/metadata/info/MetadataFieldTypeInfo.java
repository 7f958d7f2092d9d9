/*
 * The form's mapping of one process input: a literal value (m_literal), a combo text (m_combo) or
 * the name of a document field (m_field). A literal wins over a combo text, which wins over a field.
 */
package valvoza.metadata.info;

public class MetadataFieldTypeInfo {

    public String m_name;
    public String m_field;
    public String m_literal;
    public String m_combo;

    public MetadataFieldTypeInfo(String fieldName) {
        m_name = fieldName;
    }

    public boolean isLiteral() {
        return m_literal != null;
    }

    public boolean isCombo() {
        return m_combo != null;
    }
}
