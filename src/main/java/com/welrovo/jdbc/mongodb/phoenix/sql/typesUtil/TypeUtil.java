package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * 类型工具类, 提供类型读写卸载操作.
 *
 */
public interface TypeUtil {

    /**
     * 把一个对象写入输出流
     *
     * @param out       输出流
     * @param obj       要输出的对象
     * @throws IOException      IO异常
     */
    void write(BufferedOutputStream out, Object obj) throws IOException;

    /**
     * 从输入流读入一个对象
     *
     * @param in        输入流
     * @return          返回一个对象
     * @throws IOException          IO异常
     */
    Object read(BufferedInputStream in) throws IOException;

    /**
     * 比较两个对象, 用于排序
     *
     * @param obj1      对象1
     * @param obj2      对象2
     * @return          0 相等; 正数 大于; 负数 小于
     */
    int compare(Object obj1, Object obj2);

}
