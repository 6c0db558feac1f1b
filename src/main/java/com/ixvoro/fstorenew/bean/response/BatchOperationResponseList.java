/*
 * Empty class with no fields or methods.
 */
package com.ixvoro.fstorenew.bean.response;

public class BatchOperationResponseList {


}
