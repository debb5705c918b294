/*
 * The paging styles Paging can infer, with NONE when nothing identifies one.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

public enum PagingMode
{
    NONE, 
    OFFSET, 
    PAGE, 
    TOKEN 
} ;
