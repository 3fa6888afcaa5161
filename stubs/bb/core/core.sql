-- The core stand-in's data: its users, their permissions, and quote items.
create table app_user(user_name varchar primary key, password varchar, company varchar);
create table user_permission(user_name varchar, permission varchar);
create table quote_item(qt_number varchar, qt_item_number int, qt_date date, customer_id varchar,
  salesman varchar, status varchar, currency varchar, customer_ref_number varchar,
  customer_rfq_number varchar, ship_via varchar, part_number varchar, part_type varchar,
  part_from varchar, ordered_qty decimal(18, 4), unit varchar, price_per_unit decimal(18, 4),
  discount decimal(9, 4), onhand_qty int, onorder_qty int, ondemand_qty int);

insert into app_user values ('alice', 'alice1', 'DEMO'), ('bob', 'bob1', 'DEMO');
-- bob may not see sales prices
insert into user_permission values ('alice', 'VIEW_SALES_PRICE');

insert into quote_item values
('Q1001', 1, '2026-10-01', 'ACME', 'alice', 'OPEN', 'USD', 'PO-501', 'RFQ-71', 'UPS', 'BOLT-10', 'STD', 'P', 100, 'EA', 0.25, 0, 500, 0, 100),
('Q1001', 2, '2026-10-01', 'ACME', 'alice', 'OPEN', 'USD', 'PO-501', 'RFQ-71', 'UPS', 'NUT-10', 'STD', 'P', 100, 'EA', 0.10, 5, 800, 200, 100),
('Q1002', 1, '2026-10-05', 'O''NEIL', 'alice', 'OPEN', 'USD', 'PO-77', 'RFQ-72', 'FEDEX', 'O''RING-20', 'STD', 'P', 250, 'EA', 1.20, 10, 40, 300, 250),
('Q1003', 1, '2026-10-09', 'GLOBEX', 'bob', 'NOT REVIEWED', 'EUR', 'G-12', 'RFQ-73', 'DHL', 'GEAR-5', 'ASM', 'M', 10, 'EA', 45.00, 0, 2, 5, 10),
('Q1004', 1, '2026-10-12', 'ACME', 'bob', 'CLOSED', 'USD', 'PO-530', 'RFQ-74', 'UPS', 'SHAFT-8', 'STD', 'M', 20, 'EA', 12.50, 2.5, 0, 20, 20),
('Q1005', 1, '2026-11-02', 'INITECH', 'alice', 'OPEN', 'USD', 'IN-9', 'RFQ-75', 'UPS', 'BOLT-12', 'STD', 'P', 300, 'EA', 0.30, 0, 100, 0, 300),
('Q1006', 1, '2026-11-15', 'GLOBEX', 'alice', 'OPEN', 'EUR', 'G-19', 'RFQ-76', 'DHL', 'BOLT-10', 'STD', 'P', 50, 'EA', 0.26, 0, 500, 0, 50),
('Q1007', 1, '2026-11-20', 'INITECH', 'alice', 'OPEN', 'USD', 'IN-10', 'RFQ-77', 'UPS', 'GEAR-7', 'ASM', 'M', 4, 'EA', 60.00, 0, 0, 4, 4),
('Q1008', 1, '2026-12-01', 'ACME', 'alice', 'NOT REVIEWED', 'USD', 'PO-560', 'RFQ-78', 'UPS', 'NUT-12', 'STD', 'P', 500, 'EA', 0.12, 0, 1000, 0, 500);
