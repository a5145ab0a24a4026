/*
 * Groups eight BizEntity slots as public fields with no accessors; each stays null until assigned.
 */
package com.teltazo.cloud.vo.biz;

/**
 * Various list of business entities
 *
 */
public class BizEntityList {

    public BizEntity letter;
    public BizEntity forum;
    public BizEntity touSu;
    public BizEntity kuaiDi;
    public BizEntity paoTui;
    public BizEntity daiGou;
    public BizEntity broadCost;
    public BizEntity reseller;
}
