package org.midatra.services;

/**
 * ShareMedia service interface.
 * 
 */
public interface IService {

    /**
     * This function prepares every data related to the service.
     * 
     * @throws Exception
     */
    public void init() throws Exception;

    /**
     * This functions clears in memory everything related to the service.
     * 
     * @throws Exception
     */
    public void shutdown() throws Exception;
}
