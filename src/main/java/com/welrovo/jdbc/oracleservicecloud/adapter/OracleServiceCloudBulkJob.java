/*
 * Bulk job for this driver that hands its class loader and configuration to AbstractBulkJob and
 * otherwise does no work: startJob and addBatch are empty, and endBulk and getMaxBatchSize both
 * return zero.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.AbstractBulkJob;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.BulkResult;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ChangeRequest;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.DriverClassLoader;

import java.util.ArrayList;

public  class OracleServiceCloudBulkJob extends AbstractBulkJob
{
    protected OracleServiceCloudBulkJob(DriverClassLoader driver, AbstractBulkJob.Config config)
    {
        super(driver, config);
    }
    @Override
    public void startJob() throws ServiceException
    {
    }
    @Override
    public void addBatch(ChangeRequest request) throws ServiceException
    {
    }
    @Override
    public int endBulk(int batchCount, ArrayList<BulkResult> results) throws ServiceException
    {
        // The results list is left unchanged whatever batchCount is.
        return 0;
    }
    @Override
    public int getMaxBatchSize()
    {
        return 0;
    }
}
