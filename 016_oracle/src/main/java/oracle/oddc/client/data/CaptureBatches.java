/*
 * The client's list of capture batches, kept in step with the server. Creation, deletion, search
 * and refresh each call the server port first and then change the local list. Refreshes merge in
 * the batch locks held by this user and computer. The computer is identified by the computer name
 * and the NIC-derived name joined with a tab. The active profile and workspace from
 * CaptureStateManager decide which batches are loaded.
 */
package oracle.oddc.client.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.Utility;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.BatchEntity;
import oracle.oddc.session.BatchLockEntity;
import oracle.oddc.session.BatchSearchConfiguration;

public class CaptureBatches extends Vector<CaptureBatch> {

	private static final long serialVersionUID = 1L;

	/**
	 * Gives the list an identity-based hash code instead of Vector's content-based one, so the
	 * hash stays fixed while batches are added or removed.
	 */
	private transient Object hash = new Object();

	@Override
	public synchronized int hashCode() {
		return hash.hashCode();
	}

	/**
	 * The batch is created on the server with a lock and given the profile's default priority and
	 * status. It is persisted using the lock ID and only then appended locally, so a failing
	 * server call leaves the list unchanged.
	 */
	public CaptureBatch add(ClientProfile profile) throws BatchLockException, Exception {
		CaptureWorkspace ws = CaptureStateManager.getWorkspaces().get(profile.getWorkspaceId());
		BatchLockEntity lockEntity = ServerManager.getClientBeanPort().createBatch(Utility.getComputerName(), profile.getID(), ws.getId(), null);
		CaptureBatch batch = new CaptureBatch(lockEntity, ws, profile);
		batch.setCurrentPriority(profile.getDefaultPriority());
		batch.setCurrentStatus(ws.findBatchStatusById(profile.getDefaultStatusId()));
		ServerManager.getClientBeanPort().persistBatch(lockEntity.getId(), batch.batchEntity);
		add(batch);
		return batch;
	}

	/**
	 * Any exception other than IOException propagates before remove, so the batch stays in the
	 * list.
	 */
	public void deleteBatch(CaptureBatch batch) throws BatchLockException, CaptureException, IOException {
		try {
			batch.delete();
		} catch (IOException ex) {
			// Remove from list since server-side removal occurred, even though
			// local removal caused IOException
			remove(batch);
			throw ex;
		}

		remove(batch);
	}

	/**
	 * Returns the batches actually deleted, their sorted former indexes and the collected error
	 * text. If the server call throws, nothing counts as deleted, the indexes stay empty, and the
	 * exception message is appended.
	 */
	public DeleteBatchesResult deleteBatches(List<CaptureBatch> batches) {
		DeleteBatchesResult returnResult = new DeleteBatchesResult();
		List<CaptureBatch> deletedBatches = new ArrayList<CaptureBatch>();
		int[] indexesDeleted = new int[0];
		String errorMsg = "";

		ArrayList<String> batchIDs = new ArrayList<String>(batches.size());
		for (CaptureBatch batch : batches)
			batchIDs.add(batch.getBatchId());

		try {
			List<String> idAndMsgs = ServerManager.getClientBeanPort().deleteBatches(Utility.getComputerName() + "\t" + Utility.getComputerNameFromNic(), batchIDs);

			for (CaptureBatch batch : batches) {
				boolean foundBatchID = false;
				for (String idAndMsg : idAndMsgs) {
					// Each returned string is read as an ID, a hyphen and a message. A batch whose
					// ID appears in the list is treated as not deleted, and its message is added
					// to the errors.
					String[] results = idAndMsg.split("-");
					String batchID = results[0];
					if (batch.getBatchId().equals(batchID)) {
						foundBatchID = true;
						errorMsg += results[1] + "\n";
						break;
					}
				}

				// Batches the server did not report are treated as deleted on the server.
				if (!foundBatchID)
					deletedBatches.add(batch);
			}

			for (CaptureBatch batch : deletedBatches) {
				try {
					batch.deleteLocalData();
				} catch (IOException e) {
					errorMsg += e.getMessage() + "\n";
				}
			}

			// Local data failures only add to the error text. Those batches are still removed from
			// the list, since the server already deleted them.
			indexesDeleted = removeBatches(deletedBatches);

		} catch (CaptureException e) {
			errorMsg += e.getMessage();
		}

		returnResult.batchesDeleted = deletedBatches;
		returnResult.indexesDeleted = indexesDeleted;
		returnResult.errorsString = errorMsg;
		return returnResult;
	}

	/**
	 * The list is cleared first, so a missing profile or workspace leaves it empty. With no search
	 * config, the profile's visibility chooses between three loads: ALL loads the whole workspace,
	 * USER loads the user's batches, and any other value loads by user and workstation. With a
	 * config, visibility fills in the user and workstation filters.
	 */
	public void refresh(BatchSearchConfiguration batchSearchConfig) throws CaptureException {
		this.clear();

		ClientProfile profile = CaptureStateManager.getActiveProfile();
		if (profile == null) {
			return;
		}

		// Get locks for this computer
		String computerName = Utility.getComputerName() + "\t" + Utility.getComputerNameFromNic();
		List<BatchLockEntity> locks = ServerManager.getClientBeanPort().loadLockedBatchesByUserAndComputerName(computerName);
		TreeMap<String, BatchLockEntity> mapLocks = new TreeMap<String, BatchLockEntity>();
		// If several locks share a batch ID, the last one wins.
		for (BatchLockEntity lockEntity : locks) {
			mapLocks.put(lockEntity.getBatch().getId(), lockEntity);
		}

		String workspaceId = profile.getWorkspaceId();
		CaptureWorkspace ws = CaptureStateManager.getWorkspaces().get(workspaceId);
		if (ws != null) {

			int maxBatches = CaptureStateManager.getClientSettings().getMaxBatches();
			List<BatchEntity> batchEntities = null;

			if (batchSearchConfig == null) {

				if (profile.getBatchVisibility().equals(ClientProfile.BatchVisibility.ALL)) {
					batchEntities = ServerManager.getClientBeanPort().loadBatches(workspaceId, maxBatches, 0);
				} else if (profile.getBatchVisibility().equals(ClientProfile.BatchVisibility.USER)) {
					batchEntities = ServerManager.getClientBeanPort().loadBatchesByUser(workspaceId, maxBatches, 0);
				} else {
					batchEntities = ServerManager.getClientBeanPort().loadBatchesByUserAndWorkstation(workspaceId, computerName, maxBatches, 0);
				}

			} else {

				batchSearchConfig.setWorkspaceID(workspaceId);
				String userID = CaptureStateManager.getCurrentUser();

				if (profile.getBatchVisibility().equals(ClientProfile.BatchVisibility.USER)) {
					batchSearchConfig.setUserID(userID);
				} else if (profile.getBatchVisibility().equals(ClientProfile.BatchVisibility.USER_AND_COMPUTER)) {
					batchSearchConfig.setUserID(userID);
					batchSearchConfig.setWorkStationID(computerName);
				}

				// The profile's age filter is applied only when the caller set neither date and at
				// least one profile bound is nonzero.
				if (batchSearchConfig.getFromDate() == null && batchSearchConfig.getToDate() == null) {

					if (profile.getBatchFilterDaysOldFrom() != 0 || profile.getBatchFilterDaysOldTo() != 0)
						configureDateRange(profile, batchSearchConfig);
				}

				batchSearchConfig.setResultLimit(maxBatches);

				batchEntities = ServerManager.getClientBeanPort().batchSearch(batchSearchConfig);
			}

			// Each batch that has a lock from this computer gets that lock attached, so locked
			// state survives the refresh.
			for (int ndxFile = 0; ndxFile < batchEntities.size(); ndxFile++) {
				BatchEntity batchEntity = batchEntities.get(ndxFile);
				CaptureBatch batch = new CaptureBatch(batchEntity, ws, profile);
				BatchLockEntity lock = mapLocks.get(batch.getBatchId());
				if (lock != null) {
					batch.setBatchLockEntity(lock);
				}
				this.add(batch);
			}
		}
	}

	/**
	 * Reloads only the batches already in the list, by ID. The list is cleared only after the
	 * server returns, so a missing profile or workspace, or a server exception, leaves it as it
	 * was.
	 */
	public void refreshExisting() throws CaptureException {
		if (isEmpty())
			return;

		List<String> batchIDs = new ArrayList<String>(size());
		for (CaptureBatch batch : this)
			batchIDs.add(batch.getBatchId());

		ClientProfile profile = CaptureStateManager.getActiveProfile();
		if (profile == null) {
			return;
		}

		// Get locks for this computer
		String computerName = Utility.getComputerName() + "\t" + Utility.getComputerNameFromNic();
		List<BatchLockEntity> locks = ServerManager.getClientBeanPort().loadLockedBatchesByUserAndComputerName(computerName);
		TreeMap<String, BatchLockEntity> mapLocks = new TreeMap<String, BatchLockEntity>();
		for (BatchLockEntity lockEntity : locks) {
			mapLocks.put(lockEntity.getBatch().getId(), lockEntity);
		}

		String workspaceId = profile.getWorkspaceId();
		CaptureWorkspace ws = CaptureStateManager.getWorkspaces().get(workspaceId);
		if (ws != null) {

			List<BatchEntity> batchEntities = null;

			batchEntities = ServerManager.getClientBeanPort().loadSelectBatches(batchIDs);
			clear();

			if (batchEntities != null) {
				for (int ndxFile = 0; ndxFile < batchEntities.size(); ndxFile++) {
					BatchEntity batchEntity = batchEntities.get(ndxFile);
					CaptureBatch batch = new CaptureBatch(batchEntity, ws, profile);
					BatchLockEntity lock = mapLocks.get(batch.getBatchId());
					if (lock != null) {
						batch.setBatchLockEntity(lock);
					}
					this.add(batch);
				}
			}
		}
	}

	/**
	 * Looks up each batch's index, then sorts the indexes. For example, indexes 5, 1 and 3 sort to
	 * 1, 3, 5 and are removed as 5, then 3, then 1. The sorted array is returned. An empty
	 * argument returns an empty array without touching the list.
	 */
	public int[] removeBatches(List<CaptureBatch> batchesToRemove) {

		if (batchesToRemove.isEmpty()) {
			return new int[0];
		}

		int[] batchIndicies = new int[batchesToRemove.size()];

		int index = -1;
		for (CaptureBatch batchToRemove : batchesToRemove) {
			index++;
			batchIndicies[index] = indexOf(batchToRemove);
		}

		int[] sortedIndicies = Arrays.copyOf(batchIndicies, batchIndicies.length);
		Arrays.sort(sortedIndicies);

		// have to remove selected c_obj from highest to smallest index or else the order of remaining items' indexes will change
		for (int cObjToRemove = index; cObjToRemove >= 0; cObjToRemove--) {
			remove(sortedIndicies[cObjToRemove]);
		}

		return sortedIndicies;
	}

	/**
	 * Taking the min and max means swapped profile bounds still give a from date no later than the
	 * to date. For example, bounds of 7 and 2 give from = now minus 7 days and to = now minus 2
	 * days, keeping the current time of day. A DatatypeConfigurationException only leaves that
	 * date unset.
	 */
	private void configureDateRange(ClientProfile profile, BatchSearchConfiguration batchSearchConfig) {

		int minDaysOld = Math.min(profile.getBatchFilterDaysOldFrom(), profile.getBatchFilterDaysOldTo());
		int maxDaysOld = Math.max(profile.getBatchFilterDaysOldFrom(), profile.getBatchFilterDaysOldTo());

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -maxDaysOld);
		Date dt = cal.getTime();

		try {
			batchSearchConfig.setFromDate(toXMLGregorianCalendar(dt));
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}

		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -minDaysOld);
		dt = cal.getTime();

		try {
			batchSearchConfig.setToDate(toXMLGregorianCalendar(dt));
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new DatatypeFactory on each call and converts through a GregorianCalendar in the
	 * default time zone.
	 */
	private XMLGregorianCalendar toXMLGregorianCalendar(Date date) throws DatatypeConfigurationException {

		DatatypeFactory factory = DatatypeFactory.newInstance();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);

		return factory.newXMLGregorianCalendar(cal);
	}

	/**
	 * Asks the server to release the given failed batches for the processor and job, identifying
	 * this computer as elsewhere. Returns the server's map from string keys to batch entities.
	 */
	public HashMap<String, BatchEntity> releaseFailedBatches(List<String> failedBatchIDs, String processorID, String jobID) throws CaptureException {

		return ServerManager.getClientBeanPort().releaseFailedBatch(failedBatchIDs, processorID, jobID, Utility.getComputerName() + "\t" + Utility.getComputerNameFromNic());
	}
}
