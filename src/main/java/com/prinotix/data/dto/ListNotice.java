/*
 * An empty class with no fields or methods; its instances carry no data.
 */
package com.prinotix.data.dto;

public class ListNotice {

}
