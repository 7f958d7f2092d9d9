/*
 * An ordered list of a document's attachments that also builds them. Every add path goes through
 * newAttachment, which creates the attachment for the parent and assigns a default numbered title
 * when none is given. load rebuilds the list from the parent entity's attachments wrapper. It also
 * restores the title counter, so new default titles continue past the highest number already in
 * use.
 */
package oracle.oddc.client.data;

import java.util.List;
import java.util.Vector;

import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.session.DocumentEntity;

public class CaptureAttachments extends Vector<CaptureAttachment> {

	private static final long serialVersionUID = 1L;
	private transient CaptureDocument parentDocument;
	/**
	 * Highest number used in a default title so far. Removing attachments does not lower it, so
	 * numbers are not reused until load resets it.
	 */
	private int lastAttachmentNumber = 0;
	/**
	 * Built once per list from the resource string plus a trailing space. Both title generation
	 * and title parsing in load depend on this exact prefix.
	 */
	private final String ATTACHMENT_PREFIX = ResourceManager.getString("TXT_ATTACHMENTPREFIX") + " ";

	public CaptureAttachments(CaptureDocument parentDocument) {
		this.parentDocument = parentDocument;
	}

	public CaptureDocument getParentDocument() {
		return this.parentDocument;
	}

	public CaptureAttachment add(DocumentEntity attachmentEntity, String attachmentTitle) {
		CaptureAttachment attachment = newAttachment(attachmentEntity, attachmentTitle);
		this.add(attachment);
		return attachment;
	}

	public CaptureAttachment add(DocumentEntity attachmentEntity) {
		return add(attachmentEntity, null);
	}

	/**
	 * The new attachment goes right after the reference. If the reference is not in the list, it
	 * is appended at the end instead.
	 */
	public CaptureAttachment addAfterAttachment(CaptureAttachment attachmentReference, DocumentEntity attachmentEntity, String attachmentTitle) {
		int attachmentIndex = indexOf(attachmentReference);
		CaptureAttachment attachment = null;
		if (attachmentIndex > -1) {
			attachment = newAttachment(attachmentEntity, attachmentTitle);
			this.insertElementAt(attachment, attachmentIndex + 1);
		}
		else {
			// Didn't find reference, just add as last attachment.
			attachment = add(attachmentEntity, attachmentTitle);
		}
		return attachment;
	}

	public CaptureAttachment addAfterAttachment(CaptureAttachment attachmentReference, DocumentEntity attachmentEntity) {
		return addAfterAttachment(attachmentReference, attachmentEntity, null);
	}

	/**
	 * Inserting at the reference's own index shifts the reference one place right, which puts the
	 * new attachment before it.
	 */
	public CaptureAttachment addBeforeAttachment(CaptureAttachment attachmentReference, DocumentEntity attachmentEntity, String attachmentTitle) {
		int attachmentIndex = indexOf(attachmentReference);
		CaptureAttachment attachment = null;
		if (attachmentIndex > -1) {
			attachment = newAttachment(attachmentEntity, attachmentTitle);
			this.insertElementAt(attachment, attachmentIndex);
		}
		else {
			// Didn't find reference, just add as last attachment.
			attachment = add(attachmentEntity, attachmentTitle);
		}
		return attachment;
	}

	public CaptureAttachment addBeforeAttachment(CaptureAttachment attachmentReference, DocumentEntity attachmentEntity) {
		return addBeforeAttachment(attachmentReference, attachmentEntity, null);
	}

	/**
	 * A null entity uses the constructor that creates an attachment without an entity; otherwise
	 * the given entity is wrapped.
	 */
	private CaptureAttachment newAttachment(DocumentEntity attachmentEntity, String attachmentTitle) {
		CaptureAttachment attachment = null;

		if (attachmentEntity == null) {
			attachment = new CaptureAttachment(parentDocument);
		}
		else {
			attachment = new CaptureAttachment(attachmentEntity, parentDocument);
		}

		// Only null or empty titles consume a number. For example, with the counter at 2, the new
		// title is the prefix plus "3".
		if (attachmentTitle == null || attachmentTitle.isEmpty()) {
			lastAttachmentNumber++;
			attachment.setTitle(ATTACHMENT_PREFIX + String.valueOf(lastAttachmentNumber));
		}
		else {
			attachment.setTitle(attachmentTitle);
		}
		return attachment;
	}

	/**
	 * The counter is reset before scanning, so it ends up equal to the highest numbered default
	 * title found among the loaded attachments.
	 */
	void load() throws CaptureException {
		this.clear();
		lastAttachmentNumber = 0;
		DocumentEntity.AttachmentsWrapper attachmentsWrapper = parentDocument.getEntity().getAttachmentsWrapper();
		if (attachmentsWrapper != null) {
			List<DocumentEntity> attachments = attachmentsWrapper.getAttachments();
			if (attachments != null) {
				for (DocumentEntity attachment : attachments) {
					CaptureAttachment docAttachment = new CaptureAttachment(attachment, parentDocument);
					docAttachment.load();
					this.add(docAttachment);

					String attachTitle = docAttachment.getTitle();
					// For example, titles of prefix+"3" and prefix+"7" leave the counter at 7, so
					// the next default title gets 8. A suffix that is not an integer is ignored.
					if (attachTitle.startsWith(ATTACHMENT_PREFIX)) {
						String attachTitleSuffix = attachTitle.substring(ATTACHMENT_PREFIX.length());
						int attachNumber = 0;
						try {
							attachNumber = Integer.parseInt(attachTitleSuffix);
							if (attachNumber > lastAttachmentNumber) {
								lastAttachmentNumber = attachNumber;
							}
						} catch (NumberFormatException nfe) {
							attachNumber = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Searches the attachments in list order and returns the first page found with that ID, or
	 * null.
	 */
	public CaptureDocumentPage findPage(String documentPageID) {
		CaptureDocumentPage page = null;
		for (CaptureAttachment attachment:this) {
			page = attachment.findDocumentPage(documentPageID);
			if (page != null) {
				return page;
			}
		}
		return null;
	}
}
