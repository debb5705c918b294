/*
 * Supplies the ERP service's fixes to entity and field metadata. When an entity's metadata is
 * built, enrichMetaObject marks it supported or not, and batch-only or not, by an exact,
 * case-sensitive name lookup in fixed lists. enrichMetaField sets the scale to 0 on fields listed
 * under their owning entity's name. The static initializer fills every table before any method can
 * run. All state is static, so the methods give the same result in any order and on any instance.
 */
package com.welrovo.jdbc.dynamics365.adapter;

import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaDataEnricher;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaEntity;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaField;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.SessionContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that contains metadata enrichment for the DynamicsAX (ERP) service.
 */
public class Dynamics365MetaDataEnricherERP implements MetaDataEnricher {
    
    /**
     * Entities named here are reported as unsupported. List.contains scans the list with a
     * case-sensitive equals, which is enough for three entries.
     */
    private static final List<String> unsupportedEntityNames = Arrays.asList("ADARequirementReports",
            "RetailCatalogInternalOrganizationProductAttributeValues", "RetailInternalOrganizationProductAttributeValues");
    
    /**
     * Names of batch-only entities, kept as a list so they are easy to read and edit. Lookups go
     * through batchOnlyEntitySet instead, and a duplicate name here would be harmless because the
     * set collapses it.
     */
    private static final List<String> batchOnlyEntityNames = Arrays.asList(
            "BasePriceVersions", 
            "CatchWeightItemHandlingPolicies", 
            "CatchWeightItemHandlingPoliciesV2", 
            "CatchWeightTags", 
            "CustomerPricingAttributeGroups", 
            "CustomerPricingAttributeLinks", 
            "DualWriteCustomerActivitiesV2", 
            "DualWritePurchaseOrderActivitiesV2", 
            "DualWriteSalesOrderActivitiesV2", 
            "DualWriteSmmActivities", 
            "DualWriteVendorActivitiesV2", 
            "GupPriceMarginComponentCodes", 
            "GupPriceMarginComponentSetups", 
            "ItemBasePriceActives", 
            "ItemBasePricePending", 
            "ItemHazardousMaterialsDetailsV2", 
            "ItemHazardousMaterialsV2", 
            "LeasePaymentAmountBreakdownImports", 
            "LeasePaymentAmountBreakdowns", 
            "LeasePaymentAmountTypes", 
            "MarginComponentPriceAdjustmentLines", 
            "MarginComponentPriceAdjustments", 
            "PriceComponentCodeCombinations", 
            "PriceComponentCodes", 
            "PriceTermJournalTables", 
            "PriceTermJournalTrans", 
            "PriceTermTables", 
            "PricingAttributeGroups", 
            "PricingAttributeLinks", 
            "ProductPricingAttributeGroups", 
            "ProductPricingAttributeLinks", 
            "PublishedRequestForQuotationAmendments",
            "PublishedRequestForQuotationAndReplyLines", 
            "PublishedRequestForQuotationDeliveryPaymentTerms", 
            "PublishedRequestForQuotationHeaderDocumentAttachments", 
            "PublishedRequestForQuotationHeaders", 
            "PublishedRequestForQuotationLines", 
            "PublishedRequestForQuotationReplyLineSummaries", 
            "ReceivedProductReleaseLinesV2", 
            "RetailChannelPriceGroups", 
            "RevRecRevRecDeferredLines", 
            "RevRecRevRecRevenueSchedules", 
            "RevRecRevenuePrices", 
            "SmbAccountExportResultLines", 
            "SmbAccountExportResults", 
            "TsTimesheetLines", 
            "VendPriceAdmTables", 
            "VendPriceAdmTrans");

    /**
     * Hash copy of batchOnlyEntityNames, giving constant-time membership tests. It stays empty
     * until the static block fills it.
     */
    private static final Set<String> batchOnlyEntitySet = new HashSet<String>();

    /*
    Fields whose scale is set to 0.
    key = entity
    value = list of field names
     */
    static Map<String, List<String>> zeroScaleFieldsByEntity = new HashMap<String, List<String>>();

    // Field names shared by several entities
    private static final String totalDiscountAmountField = "TotalDiscountAmount";
    /**
     * These constants are reused in several entity lists below so that each entity gets the same
     * spelling. A field matches only if metaField.getName() equals the string exactly, including
     * case.
     */
    private static final String lineTotalTaxAmountField = "LineTotalTaxAmount";
    private static final String transactionTaxAmountField = "TransactionTaxAmount";
    private static final String transactionAmountField = "TransactionAmount";
    private static final String transactionAmountInclTaxField = "TransactionAmountInclTax";

    static {
        // Must run before any lookup; otherwise enrichMetaObject would report every entity as not
        // batch-only.
        batchOnlyEntitySet.addAll(batchOnlyEntityNames);
        
        // Each put maps an entity name to the fields whose scale is set to 0. A second put for the
        // same entity would replace the earlier list rather than merge with it. Arrays.asList
        // lists are fixed-size, so adding to them later throws UnsupportedOperationException.
        zeroScaleFieldsByEntity.put("BudgetPlansActivity", Arrays.asList("AccountingCurrencyAmount",
                "AnalysisCurrencyAmount", "AccountingCurrencyRevenueAmount", "TransactionCurrencyRevenueAmount",
                "AccountingCurrencyExpenseAmount", "ReportingCurrencyAmount", "TransactionCurrencyAmount", 
                "TransactionCurrencyExpenseAmount", "Quantity"));

        // SalesInvoiceHeaders, SalesInvoiceHeadersV2 and
        // ExternallyMaintainedCustomerSalesInvoiceHeaders share this same field name.
        zeroScaleFieldsByEntity.put("SalesInvoiceJournalHeaders", Arrays.asList(totalDiscountAmountField));

        zeroScaleFieldsByEntity.put("RetailTransInvoicedMeta", Arrays.asList("InvoicedAmount",
                "InvoicedTaxAmount", "NumOfGoods", "NumOfItemLines", "COGS"));

        // Invoice line entities (SalesInvoiceV2Lines and
        // ExternallyMaintainedCustomerSalesInvoiceLines too) share LineTotalTaxAmount.
        zeroScaleFieldsByEntity.put("SalesInvoiceLines", Arrays.asList(lineTotalTaxAmountField));
        
        zeroScaleFieldsByEntity.put("SalesInvoiceV2Lines", Arrays.asList(lineTotalTaxAmountField));

        // The same three transaction fields are listed for RetailTransVoidedMeta.
        zeroScaleFieldsByEntity.put("RetailTransDetailsMeta", Arrays.asList(transactionTaxAmountField,
                transactionAmountField, transactionAmountInclTaxField));

        zeroScaleFieldsByEntity.put("RetailTransPriceOverridesMeta", Arrays.asList("PriceOverridesAmount"));

        zeroScaleFieldsByEntity.put("GeneralLedgerActivities", Arrays.asList("TotalRevenue",
                "AccountsPayable", "QuickRatioAssets", "AccountingCurrencyAmount",
                "CurrentRatioAssets", "Liabilities", "ReturnOnTotalAssetsExpenses",
                "SalesReturnAndDiscounts", "AccountsReceivable", "AnalysisCurrencyAmount", "Cash",
                "TotalAssets", "Equity", "CurrentLiabilities", "OperatingExpenses",
                "ProfitMarginTaxes", "ReportingCurrencyAmount", "Sales",
                "SalesPlusReturnsAndDiscounts", "CostOfGoodsSold", "AdditionalEarnings",
                "Expenses", "Income"));
        
        zeroScaleFieldsByEntity.put("ExternallyMaintainedCustomerSalesInvoiceLines", Arrays.asList(lineTotalTaxAmountField));
        
        // These string literals equal the shared constants and match the same way, because lookup
        // compares string contents, not references.
        zeroScaleFieldsByEntity.put("RetailTransPaymentMeta", Arrays.asList("NumOfGoods",
                "PaymentAmount", "TransactionTaxAmount", "TransactionAmount", "TransactionAmountInclTax"));
        
        zeroScaleFieldsByEntity.put("SalesInvoiceHeadersV2", Arrays.asList(totalDiscountAmountField));

        zeroScaleFieldsByEntity.put("PurchaseOrderConfirmationLines", Arrays.asList("TotalLineSalesTaxAmount"));

        zeroScaleFieldsByEntity.put("SalesInvoiceHeaders", Arrays.asList(totalDiscountAmountField));

        zeroScaleFieldsByEntity.put("BudgetActivities", Arrays.asList("TotalRevenue",
                "AccountsPayable", "QuickRatioAssets", "BudgetAccountingCurrencyAmount",
                "CurrentRatioAssets", "Liabilities", "ReturnOnTotalAssetsExpenses",
                "SalesReturnAndDiscounts", "AccountsReceivable", "Cash", "TotalAssets", "Equity",
                "BudgetAnalysisCurrencyAmount", "CurrentLiabilities", "OperatingExpenses",
                "ProfitMarginTaxes", "Sales", "SalesPlusReturnsAndDiscounts",
                "CostOfGoodsSold", "AdditionalEarnings", "Expenses", "Income"));

        zeroScaleFieldsByEntity.put("RetailTransVoidedMeta", Arrays.asList(transactionTaxAmountField,
                transactionAmountField, transactionAmountInclTaxField));

        // Field names are compared case-sensitively. "PLaccruedRevenueProduction" here and
        // "PLAccruedRevenueProduction" in PSAActuals each match only their own exact spelling.
        zeroScaleFieldsByEntity.put("PSAForecasts", Arrays.asList("PLaccruedRevenueProduction",
                "LaborInvoicedRevenue", "WIPInvoicedOnAccount", "totalConsumption",
                "OnAccPrePayment", "LaborInvoicedQty", "ConsumedLaborCost",
                "ExpenseInvoicedRevenue", "WIPSalesValue", "WIPProduction", "GrossWIP",
                "PLMaterialCostWithoutNeverLedger", "OnAccBegBal", "FeeInvoicedRevenue",
                "WIPTotalCost", "PLaccruedRevenueProfit", "PLInvoicedRevenueOnAccount",
                "totalInvoicedRevenue", "MaterialInvoicedRevenue", "ConsumedMaterialCost",
                "ConsumedLaborCostWithoutNoNeverLedger", "PLaccruedRevenueSalesValue",
                "OnAccTotal", "PLLaborQty", "WIPExpenseCost", "PLLaborCost",
                "PLaccruedRevenueSubscription", "ConsumedLaborQtyWithoutNoNeverLedger",
                "PLAccruedRevenueOnAcc", "PLLaborCostWithoutNoNeverLedger", "NetWIP",
                "PLMaterialCost", "ConsumedMaterialCostWithoutNeverLedger",
                "PLInvoicedRevenue", "WIPMaterialCost", "PLTotalAccruedRevenue",
                "PLLaborQtyWithoutNoNeverLedger", "ConsumedExpenseCost", "WIPLaborCost",
                "PLExpenseCost", "ConsumedLaborQty", "WIPCostAccruedLoss", "OnAccMilestone",
                "PLTotalCost", "PLCostAccruedLoss", "PayrollAllocation", "WIPProfit",
                "WIPSubscription", "WIPSalesTotal", "OnAccDeduction"));

        zeroScaleFieldsByEntity.put("PSAActuals", Arrays.asList("PLAccruedRevenueSalesValue",
                "LaborInvoicedRevenue", "WIPInvoicedOnAccount", "totalConsumption",
                "OnAccPrePayment", "LaborInvoicedQty", "ConsumedLaborCost",
                "ExpenseInvoicedRevenue", "WIPSalesValue", "WIPProduction", "GrossWIP",
                "PLMaterialCostWithoutNeverLedger", "OnAccBegBal", "FeeInvoicedRevenue",
                "WIPTotalCost", "PLAccruedRevenueSalesValueFee", "PLInvoicedRevenueOnAccount",
                "totalInvoicedRevenue", "PLAccruedRevenueProfit", "PLAccruedRevenueSalesValueMaterial",
                "PLAccruedRevenueSalesValueExpense", "MaterialInvoicedRevenue",
                "ConsumedMaterialCost", "ConsumedLaborCostWithoutNoNeverLedger",
                "PLAccruedRevenueSalesValueLabor", "OnAccTotal", "PLLaborQty",
                "WIPExpenseCost", "PLLaborCost", "ConsumedLaborQtyWithoutNoNeverLedger",
                "PLAccruedRevenueOnAcc", "NetWIP", "PLLaborCostWithoutNoNeverLedger",
                "PLMaterialCost", "ConsumedMaterialCostWithoutNeverLedger",
                "PLInvoicedRevenue", "WIPMaterialCost", "PLTotalAccruedRevenue",
                "PLLaborQtyWithoutNoNeverLedger", "PLAccruedRevenueProduction", "ConsumedExpenseCost",
                "WIPLaborCost", "PLExpenseCost", "ConsumedLaborQty", "WIPCostAccruedLoss",
                "OnAccMilestone", "PLTotalCost", "PLCostAccruedLoss", "PayrollAllocation",
                "PLAccruedRevenueSubscription", "WIPProfit", "WIPSubscription", "OnAccDeduction", "WIPSalesTotal"));

        zeroScaleFieldsByEntity.put("RetailTransDiscountedMeta", Arrays.asList("DiscountAmount"));
        
        zeroScaleFieldsByEntity.put("ExternallyMaintainedCustomerSalesInvoiceHeaders", Arrays.asList(totalDiscountAmountField));

        // enrichMetaField checks only entity and field names, not the field's type, so this field
        // gets scale 0 whatever its type is.
        zeroScaleFieldsByEntity.put("RetailDevices", Arrays.asList("Description"));
    }

    /**
     * The static block runs before this line, so the tables are already full when the instance
     * exists. Dynamics365Service builds a new instance for ERP instead of using this one, which
     * behaves the same because every table is static.
     */
    public static final Dynamics365MetaDataEnricherERP instance = new Dynamics365MetaDataEnricherERP();

    /**
     * Marks an entity as unsupported if it is in the unsupported entities list,
     * and as batch-only if it is in the batch-only entities list.
     * 
     * @param sessionContext session object
     * @param metaEntity     entity to be enriched
     */
    @Override
    public void enrichMetaObject(SessionContext sessionContext, MetaEntity metaEntity) {
        // The one name serves as the key for both lookups. A name found in neither list gives
        // supported=true and batchOnly=false.
        String metaEntityName = metaEntity.getName();
        // Example: "ADARequirementReports" yields setSupported(false), and every other name yields
        // true. Either way, any value set earlier on the entity is overwritten.
        metaEntity.setSupported(!unsupportedEntityNames.contains(metaEntityName));
        // Example: "TsTimesheetLines" is in the set, so setBatchOnly(true). An unlisted name sets
        // false.
        metaEntity.setBatchOnly(batchOnlyEntitySet.contains(metaEntityName));
    }

    /**
     * Set the scale to 0 for any field listed for its entity in zeroScaleFieldsByEntity.
     * @param sessionContext session object
     * @param metaField      field to be enriched
     */
    @Override
    public void enrichMetaField(SessionContext sessionContext, MetaField metaField) {

        // The lookup key is the owning entity's name, so the same field name can be treated
        // differently in different entities. An entity with no entry returns null.
        List<String> fieldList = zeroScaleFieldsByEntity.get(metaField.getEntity().getName());
        // The null check skips unlisted entities. Example: LineTotalTaxAmount in SalesInvoiceLines
        // gets scale 0, while a field of that name in SalesOrderLines is left alone.
        if (null != fieldList && fieldList.contains(metaField.getName())) {
            // Only the scale changes; the field's other metadata stays as it was.
            metaField.setScale(0);
        }
    }
}
