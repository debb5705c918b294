package com.welrovo.jdbc.sforce.adapter;

/**
 * 
 * Representation of the fields for the current runtime description of a job.
 * <p>
 * See developer documentation for details on each state. <ul> <li>Open : Job's
 * creation has been requested (see Step 1: Create a job) and batches may be
 * added to the job. <li>Closed : No new batches can be added to the job. A job
 * can be closed in Bulk API SOAP calls using the closeJob() call. <li>Aborted :
 * The job has been aborted. A user can abort a job in the Salesforce UI, via
 * Bulk API SOAP calls, or the Bulk API REST calls. <li>Failed : The job has
 * failed. This is assigned by Salesforce servers; a client cannot specify the
 * job status as Failed. <li>UploadComplete : All the data for the job has been
 * uploaded and are ready to be queued and processed. This state is assigned
 * when the job is created using PK Chunking. <li>JobComplete : Specified when
 * PK Chunking is used and all batches finished processing or any changes to
 * batches and records are processed. </ul> See Query Large Amounts of Data for
 * accessing and querying large data sets using PK Chunking and Aborting
 * Additional Jobs for detailed information about the "UploadComplete" and
 * "JobComplete" states.
 * 
 */

public enum SfBulkRestJobState {
	/**
	 * The labels are the exact wire strings. toString returns them, so they go straight into the
	 * state element of the XML.
	 */
	OPEN("Open"), CLOSED("Closed"), ABORTED("Aborted"), FAILED("Failed"), UPLOADCOMPLETE("UploadComplete"), JOBCOMPLETE("JobComplete");

	private final String label;

	SfBulkRestJobState(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Matching is exact and case-sensitive. An unknown label returns null, and a null value throws
	 * NullPointerException.
	 */
	public static SfBulkRestJobState parse(String value) {
		SfBulkRestJobState state = null;
		if (value.equals(OPEN.toString())) {
			state = OPEN;
		} else if (value.equals(CLOSED.toString())) {
			state = CLOSED;
		} else if (value.equals(FAILED.toString())) {
			state = FAILED;
		} else if (value.equals(ABORTED.toString())) {
			state = ABORTED;
		} else if (value.equals(UPLOADCOMPLETE.toString())) {
			state = UPLOADCOMPLETE;
		} else if (value.equals(JOBCOMPLETE.toString())) {
			state = JOBCOMPLETE;		
		}
		return state;
	}
}
