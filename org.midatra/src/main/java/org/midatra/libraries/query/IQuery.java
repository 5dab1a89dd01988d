package org.midatra.libraries.query;

import java.io.Serializable;

/**
 * Interface for all the queries used in ShareMedia
 */
public interface IQuery extends Serializable {

}
